package com.briritor.kernel.utils;

import java.io.File;

/**
 * File operations.
 */
public class FileUtils {

    /** Deletes the file, or the folder with everything in it; a missing path is left alone. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // Null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's failure is not reported; the folder then fails to delete and false is
                // returned.
                delete(child);
            }
        }
        return file.delete();
    }
}
