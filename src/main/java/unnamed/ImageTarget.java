/*
 * Subclasses implement onResourceReady; ImageLoader always passes a null transition.
 */
package unnamed;

/**
 * Receives the image that ImageLoader decoded, instead of an ImageView.
 */
public abstract class ImageTarget<T> {

    public abstract void onResourceReady(T resource, Transition<? super T> transition);
}
