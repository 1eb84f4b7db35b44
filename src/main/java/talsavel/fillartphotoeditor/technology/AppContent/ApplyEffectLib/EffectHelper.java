/*
 * Stateless static helpers that shuffle an array in place, check for a connected network and give
 * the path of a folder in app-private storage.
 */
package talsavel.fillartphotoeditor.technology.AppContent.ApplyEffectLib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import talsavel.fillartphotoeditor.technology.AppContent.Utilities.ImageUtility;

public class EffectHelper {

    public static void shuffleArray(Object[] array) {
        // Arrays.asList is backed by the array, so the shuffle reorders the array itself.
        Collections.shuffle(Arrays.asList(array));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getDirectoryPath(Context context, String folder) {
        // The path ends with a separator so a file name can be appended directly; getDirectory
        // creates the folder if it is missing.
        return ImageUtility.getDirectory(context, "", folder).getAbsolutePath() + File.separator;
    }
}
