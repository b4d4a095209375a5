/*
 * Deletes a path depth-first: children go before their folder, because a folder can only be
 * deleted once it is empty. Failed deletions are not reported.
 */
package com.galrevan.vlink.update.util;

import java.io.File;

public class FileUtils {
    /**
     * 删除文件，是文件夹时连同其中所有文件
     */
    public static void deleteDirectory(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child.getPath());
            }
        }
        file.delete();
    }
}
