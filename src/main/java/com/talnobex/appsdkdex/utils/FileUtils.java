package com.talnobex.appsdkdex.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders of the ad module in the app's own storage.
 */
public class FileUtils {
    /** Where downloaded modules and their version file are kept. */
    public static String getDexPath(Context context) {
        return new File(context.getFilesDir(), "wmdex").getAbsolutePath();
    }

    /** Where the bundled module is copied to. */
    public static String getDexAssetsPath(Context context) {
        return new File(context.getFilesDir(), "wmdex_assets").getAbsolutePath();
    }

    /** Removes, from the module folder, files left by earlier versions (all but the module and its version file). */
    public static void removeFile(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (!name.equals(ConstantDex.FILE_APK_NAME) && !name.equals(WmAppEnvironment.VERSION_FILE)) f.delete();
        }
    }
}
