/*
 * Static helpers for pictures and files in app-private storage. They decode a picture within a
 * size limit, hash a file, get a folder under the files directory, and download a URL into such a
 * folder on a worker thread. downloadJSON places its file through getDirectory and reports the
 * outcome on the main thread.
 */
package talsavel.fillartphotoeditor.technology.AppContent.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageUtility {

    public interface StickerJSONDownloadListener {
        void onStickerJSONDownloaded(String path);

        void onStickerJSONDownloadFailed();
    }

    /**
     * Reads only the bounds first, then decodes at the largest power-of-two sample that keeps the
     * longest side at or above maxSize, and scales the rest of the way. For example, 300x200 with
     * maxSize 120 samples by 2 to 150x100, then scales by 0.8 to 120x80.
     */
    public static Bitmap decodeBitmapFromFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longestSide = Math.max(options.outWidth, options.outHeight);
        // A file that cannot be read as a picture leaves no positive size, and null is returned.
        if (longestSide <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longestSide / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A picture already within maxSize is returned as decoded; it is never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, read);
            }
            // Gives 32 lowercase hex digits, zero-padded at the front; the BigInteger with signum
            // 1 keeps the digest positive. Any failure, such as a missing file, gives null.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }

    public static File getDirectory(Context context, String parent, String folderName) {
        // parent and folderName are joined to the files-directory path as plain text with no
        // separator added, so callers supply their own; missing folders are created.
        File directory = new File(context.getFilesDir() + parent + folderName);
        directory.mkdirs();
        return directory;
    }

    // Fetches the url off the main thread into the folder, under the url's last path segment
    public static void downloadJSON(final Context context, final String url, final String folderName,
                                    final StickerJSONDownloadListener listener) {
        // Bound to the main looper, so both listener callbacks run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The name is the text after the last '/', or the whole url if it has none; an
                    // existing file is overwritten, and success is posted only after the file is
                    // closed.
                    final File file = new File(getDirectory(context, "", folderName), url.substring(url.lastIndexOf('/') + 1));
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(response.body().bytes());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStickerJSONDownloaded(file.getAbsolutePath());
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStickerJSONDownloadFailed();
                        }
                    });
                }
            }
        }).start();
    }
}
