/*
 * Builds the fake device through Device and launches MainActivity. It then walks the decor view to
 * print every visible non-empty TextView, and renders the same view into an ARGB_8888 bitmap saved
 * as PNG. NATIVE graphics mode makes Robolectric draw real pixels, so the image shows the laid-out
 * screen. The test asserts nothing: its output is for looking at.
 */
package com.sydatra.icontact.iphonex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: a phone with a few contacts and calls, the launcher opens MainActivity, the
 * user allows the permissions. Prints the texts the screen shows and saves it as target/start.png.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.register();
        Device.addContact("Anna Berg", "anna@example.com", "555-0101");
        // This contact's numbers use a space and a dash, the two separators the app strips when
        // matching.
        Device.addContact("Bob Stone", null, "555 0102", "555-0103");
        Device.addContact("alex Moor", null, "555-0104");
        MainActivity activity = Device.launch();

        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }

    private static void print(View view) {
        // An invisible or gone view skips its whole subtree, so hidden panels print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
