/*
 * Renames or moves a file, returning false when File.renameTo fails.
 */
package com.solmemex.xfnba.util;

import java.io.File;

public class FileUtils {

    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }
}
