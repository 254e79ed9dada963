/*
 * Works in a builder style. with() makes a new loader for each call, and load() records the uri.
 * into() then decodes on the calling thread and delivers the bitmap at once. load must come before
 * into, since decode reads the uri that load stores.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the image a uri names (content:, file: or android.resource:) through the
 * ContentResolver, and shows it on a view or hands it to a target. A uri that can't be read gives
 * a null bitmap.
 */
public class ImageLoader {

    private Context context;
    private Uri uri;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String uri) {
        return load(Uri.parse(uri));
    }

    public ImageLoader load(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * The result is always a Bitmap, so this only keeps the call chain of the callers.
     */
    public ImageLoader asBitmap() {
        return this;
    }

    public void into(ImageView view) {
        view.setImageBitmap(decode());
    }

    public void into(ImageTarget<Bitmap> target) {
        target.onResourceReady(decode(), null);
    }

    private Bitmap decode() {
        // Try-with-resources closes the stream on every path. A missing source raises
        // FileNotFoundException, an IOException, and gives null. BitmapFactory also returns null
        // for data it can't decode.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
