/*
 * Two static helpers that only start activities. Results come back to the fragment's
 * onActivityResult under the given request codes. The pick result's uri is what a caller passes to
 * cropImage, and the cropped image is then read from the uri cropImage returned.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Starts the system's image pick and crop screens for a fragment's result.
 */
public class ImagePicker {

    public static void pickFromGallery(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks for a square crop of picked, written to a new file of the app's, and returns that
     * file's uri: the result intent carries none.
     */
    public static Uri cropImage(Fragment fragment, int requestCode, Uri picked) {
        // The millisecond timestamp gives each crop a new file name, so an earlier avatar file
        // isn't overwritten.
        File file = new File(fragment.getContext().getExternalFilesDir(null), "avatar_" + System.currentTimeMillis() + ".png");
        Uri output = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picked, "image/*");
        intent.putExtra("crop", "true");
        // The 1:1 aspect with outputX and outputY of 300 asks for a 300×300 square. Whether these
        // extras are honoured is up to the crop app that answers the intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        fragment.startActivityForResult(intent, requestCode);
        return output;
    }
}
