package art.color.planet.paint;

import static org.junit.Assert.assertTrue;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import art.color.planet.paint.stubserver.StubServer;
import art.color.planet.paint.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command of README.md (not part of the test suite): starts the replacement backend,
 * runs the launcher activity with its
 * Application under Robolectric, lets the main looper run until the splash has closed and the
 * first screen is laid out, and saves a screenshot of it as a PNG (system property "screenshot", default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The replacement backend, on the port that the app's asset config names.
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            startAndSaveScreenshot();
        } finally {
            server.stop();
        }
    }

    private void startAndSaveScreenshot() throws Exception {
        AndroidHost.createManifestProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The splash closes by itself (at most the editor's-choice wait); run the looper past it.
        AndroidHost.runMainLooper(10000);
        assertTrue("the first screen was never laid out", root.getWidth() > 0 && root.getHeight() > 0);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot written to " + file.getAbsolutePath());
    }
}
