package talsavel.fillartphotoeditor.technology.AppContent.ApplyEffectLib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import talsavel.fillartphotoeditor.technology.R;
import talsavel.fillartphotoeditor.technology.SplashExit.activities.ShareActivity;

import static org.robolectric.Shadows.shadowOf;

// The start, on Robolectric as the host: writes the config.inf setting for the stand-in style server on this machine,
// launches ApplyEffectActivity with the photo as the gallery would, optionally taps a style and saves, and writes
// screenshots under target/. A plain mvn test does not pick it up; the README gives the command.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // System properties: port (8080 by default), photo (a path), style (a position, optional)
        // and save.
        int port = Integer.getInteger("port", 8080);
        // The config line holds host, port and minimum seconds.
        ApplyEffectActivityTest.writeConfig("127.0.0.1," + port + ",0");
        ApplyEffectActivity activity = ApplyEffectActivityTest.launch(
                new File(System.getProperty("photo")).getAbsolutePath(), 720, port);
        if (System.getProperty("style") != null) {
            ApplyEffectActivityTest.applyStyle(activity, Integer.getInteger("style"));
        }
        screenshot(activity, "apply-effect");
        if (Boolean.getBoolean("save")) {
            activity.findViewById(R.id.iv_save).performClick();
            // Saving runs in the background, so this waits for the share screen to be started.
            ApplyEffectActivityTest.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent share = shadowOf(activity).getNextStartedActivity();
            // The share screen is built from the intent the activity started, so it can be
            // captured too.
            screenshot(Robolectric.buildActivity(ShareActivity.class, share).setup().get(), "share");
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // Runs the main-looper tasks due in the next ten seconds of looper time, so the screen is
        // drawn settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
