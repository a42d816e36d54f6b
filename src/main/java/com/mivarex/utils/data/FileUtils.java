package com.mivarex.utils.data;

import android.os.Environment;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** The folder subDir under the external storage directory, created if missing. */
    public static String getSavePath(String subDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
