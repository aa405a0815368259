/*
 * Keeps a duplicate-free list of directory paths so they can be measured and deleted as a group.
 * getTotalSize sums CommonUtils.folderSize and deleteDirectories calls
 * CommonUtils.deleteRecursively, each skipping paths that are missing or are not directories.
 * Paths stay listed after deletion, so a later getTotalSize counts them as 0 unless they are
 * recreated.
 */
package com.netease.mkey.util;

import com.netease.mkey.widget.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryCleaner {

    private List<String> directories;

    public DirectoryCleaner() {
        directories = new ArrayList<>();
    }

    public void addDirectory(String directory) {
        // Duplicates are detected by exact string equality, so "a/b" and "a/b/" are both kept.
        if (!directories.contains(directory)) {
            directories.add(directory);
        }
    }

    public void deleteDirectories() {
        for (String item : directories) {
            File file = new File(item);
            if (file.exists() && file.isDirectory()) {
                CommonUtils.deleteRecursively(file);
            }
        }
    }

    public long getTotalSize() {
        long totalSize = 0;
        for (String item : directories) {
            File file = new File(item);
            if (file.exists() && file.isDirectory()) {
                totalSize += CommonUtils.folderSize(file);
            }
        }
        return totalSize;
    }
}
