/*
 * Robolectric tests that drive ApplyEffectActivity and ShareActivity as a user would, then check
 * toasts, dialogs, started intents and files. Most tests start a loopback HTTP server on a free
 * port, write a config line naming it and launch the activity on a generated photo. Background
 * work is awaited with waitUntil, which polls while running main-looper tasks. Servers come from
 * StyleServer or from answering, and stopServer shuts the stored one after each test.
 */
package talsavel.fillartphotoeditor.technology.AppContent.ApplyEffectLib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import styleserver.StyleServer;
import talsavel.fillartphotoeditor.technology.AppContent.Utilities.ImageUtility;
import talsavel.fillartphotoeditor.technology.R;
import talsavel.fillartphotoeditor.technology.SplashExit.activities.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyEffectActivityTest {

    /**
     * Set by launchWithServer; it stays null in tests that start no server, and stopServer then
     * skips it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Paints a 300x200 gradient, red rising with x and green with y over a blue of 128, so colours
     * vary across the picture; pixel (150, 100) is rgb(127, 127, 128).
     */
    static String writePhoto(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, Color.rgb(x * 255 / 300, y * 255 / 200, 128));
            }
        }
        // Parent folders are made first, since callers pass paths such as PhotoArt/1.jpg in
        // external storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    // Writes the config.inf setting the activity falls back to when the config download fails
    static void writeConfig(String line) throws IOException {
        // The file goes into ApplyEffectActivity.folderName under the files directory, created if
        // missing. The line is written without a newline, as host,port or host,port,seconds in
        // these tests.
        File folder = ImageUtility.getDirectory(RuntimeEnvironment.getApplication(), "", ApplyEffectActivity.folderName);
        try (FileOutputStream out = new FileOutputStream(new File(folder, ApplyEffectActivity.CONFIG_INF))) {
            out.write(line.getBytes());
        }
    }

    /**
     * Each round runs the tasks posted to the main looper, so Handler posts from worker threads
     * get delivered, then sleeps 10 ms to let those threads move on. It fails with "timed out"
     * after 20 seconds, and a condition that is already true returns without idling.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // Starts the activity as the gallery does and waits until it has read the config line's port
    static ApplyEffectActivity launch(String photoPath, int maxSize, int port) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyEffectActivity.class)
                .putExtra("selectedImagePath", photoPath)
                .putExtra("MAX_SIZE", maxSize);
        // setup() runs the lifecycle through resume and visible, so the views are laid out and
        // tapStyle finds row holders.
        ApplyEffectActivity activity = Robolectric.buildActivity(ApplyEffectActivity.class, intent).setup().get();
        // A port field equal to the configured port shows the config line was read; a port that
        // never matches fails after 20 seconds.
        waitUntil(() -> activity.port == port);
        return activity;
    }

    /**
     * Stored before launching, so stopServer shuts it even if launch times out.
     */
    private ApplyEffectActivity launchWithServer(HttpServer server) throws Exception {
        this.server = server;
        // The servers bind port 0, so the system picks a free port, which is read back here.
        int port = server.getAddress().getPort();
        writeConfig("127.0.0.1," + port + ",0");
        return launch(writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg")), 120, port);
    }

    static void tapStyle(ApplyEffectActivity activity, int position) {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view_neural);
        // A row without a laid-out holder gives null here, so only rows on screen can be tapped.
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Bitmap applyStyle(ApplyEffectActivity activity, int position) throws Exception {
        // The wait compares by identity, so reapplying a style ends only once a new bitmap object
        // is assigned.
        Bitmap before = activity.filterBitmap;
        tapStyle(activity, position);
        waitUntil(() -> activity.filterBitmap != null && activity.filterBitmap != before);
        return activity.filterBitmap;
    }

    // A tiny server that answers every request with the given status and a body that is no picture
    private HttpServer answering(int status, List<String> contentTypes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Records each request's Content-Type, or null when it has none; the handler runs on a
            // server thread, and callers pass a CopyOnWriteArrayList that the test thread reads.
            contentTypes.add(exchange.getRequestHeaders().getFirst("Content-Type"));
            exchange.sendResponseHeaders(status, 5);
            exchange.getResponseBody().write("nopic".getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void opensThePhotoAndListsTheStyles() throws Exception {
        ApplyEffectActivity activity = launchWithServer(StyleServer.start(0));

        // The 300x200 photo with MAX_SIZE 120 must become 120x80, with the longer side at 120 and
        // the 3:2 ratio kept.
        assertEquals(120, activity.sourceBitmap.getWidth());
        assertEquals(80, activity.sourceBitmap.getHeight());
        assertEquals(activity.myview, ((android.view.ViewGroup) activity.findViewById(R.id.relativeLayout)).getChildAt(0));
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view_neural);
        // Fifty styles are expected, and row 0 must show the text of styleList[0].
        assertEquals(50, recyclerView.getAdapter().getItemCount());
        TextView name = recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.effect_name);
        assertEquals(activity.styleList[0].getText(), name.getText().toString());
    }

    @Test
    public void aPathThatIsNoPictureToastsAndFinishes() throws Exception {
        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("no picture".getBytes());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyEffectActivity.class)
                .putExtra("selectedImagePath", notAPicture.getAbsolutePath())
                .putExtra("MAX_SIZE", 150);
        // Only create() runs, so the toast and finish are expected within onCreate; no config or
        // server is set up here.
        Activity activity = Robolectric.buildActivity(ApplyEffectActivity.class, intent).create().get();

        assertEquals(activity.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theConfigLineSetsTheServerWithOrWithoutMinimumSeconds() throws Exception {
        String photo = writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
        writeConfig("127.0.0.1,1234");
        // A line without a third field must give 8000, and a third field of 3 must give 3000, the
        // seconds times 1000. Nothing listens on these ports, since launch waits only until the
        // port is read.
        assertEquals(8000, launch(photo, 120, 1234).minAdDuration);

        writeConfig("127.0.0.1,1235,3");
        ApplyEffectActivity activity = launch(photo, 120, 1235);
        assertEquals(3000, activity.minAdDuration);
        assertTrue("127.0.0.1".equals(activity.host));
    }

    @Test
    public void aTappedStyleIsLaidOverThePhotoAndCached() throws Exception {
        ApplyEffectActivity activity = launchWithServer(StyleServer.start(0));

        Bitmap effect = applyStyle(activity, 0);
        assertEquals(activity.sourceBitmap.getWidth(), effect.getWidth());
        // Pixel (75, 50) lies inside the 120x80 source and must differ once the style is laid over
        // it.
        assertNotEquals(activity.sourceBitmap.getPixel(75, 50), effect.getPixel(75, 50));
        waitUntil(() -> activity.paintWatermark.getAlpha() == 234);
        File cached = new File(activity.getCachePath(activity.styleList[0].getStyleId()));
        waitUntil(() -> cached.length() > 0);

        // With the server stopped, reapplying style 0 must still give a bitmap of the same width
        // and no toast at all, so the result has to come from the cache file checked above.
        server.stop(0);
        Bitmap again = applyStyle(activity, 0);
        assertEquals(effect.getWidth(), again.getWidth());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBusyServerShowsTheDialog() throws Exception {
        // A 404 must open the busy dialog and leave filterBitmap null.
        ApplyEffectActivity activity = launchWithServer(answering(404, new CopyOnWriteArrayList<String>()));

        tapStyle(activity, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Servers are too busy, please try again later.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(activity.filterBitmap);
    }

    @Test
    public void anAnswerThatIsNoPictureIsSentAgainWithThePhotoFiveTimesThenToasts() throws Exception {
        List<String> contentTypes = new CopyOnWriteArrayList<>();
        ApplyEffectActivity activity = launchWithServer(answering(200, contentTypes));

        tapStyle(activity, 0);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Servers are too busy, please try again after a few minutes.", ShadowToast.getTextOfLatestToast());
        // Six requests are expected, the first and five resends, each with a Content-Type starting
        // with image/jpg.
        assertEquals(6, contentTypes.size());
        for (String contentType : contentTypes) {
            assertTrue(contentType, contentType.startsWith("image/jpg"));
        }
        assertNull(activity.filterBitmap);
    }

    @Test
    public void offlineATapShowsTheInternetToast() throws Exception {
        ApplyEffectActivity activity = launchWithServer(StyleServer.start(0));
        // With no active network, EffectHelper.isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tapStyle(activity, 0);
        // The toast is read without waiting, so it must appear during the click itself.
        assertEquals("You need to connected to internet to use this app!", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, activity.lastIndex);
    }

    @Test
    public void theSeekBarAndADragSetTheEffectStrength() throws Exception {
        ApplyEffectActivity activity = launchWithServer(StyleServer.start(0));
        applyStyle(activity, 0);
        TextView label = activity.findViewById(R.id.menu_label);

        ((android.widget.SeekBar) activity.findViewById(R.id.seek_effect_opacity)).setProgress(128);
        assertEquals(128, activity.myview.viewProgress, 0);
        // A value of 128 out of 255 shows as 50 %, since (int)(128 * 100 / 255) is 50.
        assertEquals("50 %", label.getText().toString());

        long now = SystemClock.uptimeMillis();
        activity.myview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        activity.myview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 50, 0));
        // A 50 px drag to the left lowers the value by 50 * 350 / viewWidth. With a viewWidth of
        // 700, say, 128 becomes 103 and the label shows (int)(103 * 100 / 255), that is 40 %.
        assertEquals((int) (128 - 50 * 350.0f / activity.viewWidth), activity.myview.viewProgress, 0);
        assertEquals((int) (activity.myview.viewProgress * 100.0f / 255.0f) + " %", label.getText().toString());
    }

    @Test
    public void saveNeedsAStyleAndAWritableFolderThenWritesTheJpegAndOpensTheShareScreen() throws Exception {
        ApplyEffectActivity activity = launchWithServer(StyleServer.start(0));
        File saved = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory));

        // Saving before any style is chosen must only show a toast and create nothing; the three
        // saves depend on this order.
        activity.findViewById(R.id.iv_save).performClick();
        assertEquals("Please select a filter first!", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());

        applyStyle(activity, 0);
        assertTrue(saved.createNewFile()); // a file where the folder should be: the JPEG can't be written
        activity.findViewById(R.id.iv_save).performClick();
        waitUntil(() -> "Image could not be saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(saved.delete());
        // Once the path is freed, the save must start ShareActivity with a decodable .jpg under
        // the folder in FinalURL.
        activity.findViewById(R.id.iv_save).performClick();
        // peekNextStartedActivity leaves the intent in place, and getNextStartedActivity below
        // removes it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("FinalURL");
        assertTrue(path, path.startsWith(saved.getPath()) && path.endsWith(".jpg"));
        assertNotNull(BitmapFactory.decodeFile(path));
        assertEquals("Image saved in gallery!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShareScreenShowsThePictureAndSendsIt() throws Exception {
        String path = writePhoto(new File(Environment.getExternalStorageDirectory(), "PhotoArt/1.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("FinalURL", path);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        // The decoded picture must be shown, and the share button must send it as an image/jpeg
        // ACTION_SEND with a content URI.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_share_image)).getDrawable());
        activity.findViewById(R.id.btn_share).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("PhotoArt/1.jpg"));
    }

    @Test
    public void backLeavesAndRateOpensTheStorePage() throws Exception {
        ApplyEffectActivity activity = launchWithServer(StyleServer.start(0));

        // Rating must open ACTION_VIEW on the market details URI for the given package.
        ApplyEffectActivity.openPlayStoreToRate(activity, "some.app");
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=some.app", rate.getDataString());

        // The back button must finish the activity.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
