package unnamed;

/**
 * How a loaded resource is shown. ImageLoader shows it at once, so it hands on none.
 */
public interface Transition<R> {
}
