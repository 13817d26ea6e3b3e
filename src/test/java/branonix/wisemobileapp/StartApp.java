/*
 * Renders the login screen at a fixed 480 by 800 pixels into a bitmap with Robolectric's native
 * graphics, writes it out as a PNG and checks that the login button is visible.
 */
package branonix.wisemobileapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import branonix.wisemobileapp.activities.LoginActivity;

/**
 * Starts the app as its users would: the backend replacement runs and the launcher activity opens
 * under Robolectric; its first screen is saved as target/login.png.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = login.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at the bitmap's exact size, so the
        // drawing fills the bitmap whatever size the window gave it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/login.png");
        // The relative path resolves against the working directory, so the target folder must
        // already exist there or the stream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen: " + file.getAbsolutePath());
        assertTrue(login.findViewById(R.id.login_bt).isShown());
    }
}
