// Stand-in for the ad SDK's file helpers.
package com.belrenor.util;

import java.io.File;

public final class FileUtil {
    public static boolean isFileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
