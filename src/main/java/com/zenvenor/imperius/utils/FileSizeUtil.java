/*
 * Measures a single file or a whole folder tree in bytes and formats the total in 1024-based
 * units.
 */
package com.zenvenor.imperius.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

    /**
     * Size of a file or a whole folder as B/KB/MB/GB; a missing path is 0B.
     */
    public static String getAutoFileOrFilesSize(String path) {
        long size = getSize(new File(path));
        DecimalFormat format = new DecimalFormat("0.00");
        // Each tier divides by its own unit and keeps two decimals; 1536 bytes gives 1.50KB, while
        // 1000 bytes stays 1000B with no decimals.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    private static long getSize(File file) {
        // Folders sum their children recursively. A missing path is not a directory, and length()
        // reports 0 for it.
        if (file.isDirectory()) {
            long size = 0;
            for (File child : file.listFiles()) {
                size += getSize(child);
            }
            return size;
        }
        return file.length();
    }
}
