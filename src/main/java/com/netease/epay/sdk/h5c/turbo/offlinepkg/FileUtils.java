/*
 * Builds absolute paths for the offline-package tree under the app's internal files directory
 * ("nep_ofps"), and does the file work on that tree. The tree has paired current and "_old"
 * directories for downloaded originals and installed sources, plus an html directory. Each check*
 * method ensures one directory exists through createDirs, reports any exception and returns false
 * instead of throwing. The readers use Okio to load a whole file as UTF-8 text or bytes.
 * deleteFolder and moveInstallToBackup clear a directory or move its entries into a fresh backup
 * directory.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import java.io.File;

public class FileUtils {

    /**
     * Root of every derived path: the absolute internal files directory of the context passed to
     * the constructor.
     */
    private final String storageFilePath;

    public FileUtils(Context context) {
        this.storageFilePath = context.getFilesDir().getAbsolutePath();
    }

    public boolean checkDownloadDirOldPath() {
        try {
            return createDirs(downloadDirOldPath());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C65");
            return false;

        }
    }

    public String downloadDirOldPath() {
        File file = new File(new File(storageFilePath, "nep_ofps"), "origin_old");
        return file.getAbsolutePath();
    }

    public boolean checkDownloadDirPath() {
        try {
            return createDirs(downloadDirPath());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C32");
            return false;
        }
    }

    public String downloadDirPath() {
        File file = new File(new File(storageFilePath, "nep_ofps"), "origin");
        return file.getAbsolutePath();
    }

    public boolean checkInstallDirPath() {
        try {
            return createDirs(installDirPath());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C34");
            return false;
        }
    }

    public String installDirPath() {
        final File file = new File(new File(storageFilePath, "nep_ofps"), "sources");
        return file.getAbsolutePath();
    }

    public boolean checkInstallOldDirPath() {
        try {
            return createDirs(installDirOldPath());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C66");
            return false;
        }
    }

    public String installDirOldPath() {
        final File file = new File(new File(storageFilePath, "nep_ofps"), "sources_old");
        return file.getAbsolutePath();
    }

    public boolean checkhtmlDirPath() {
        try {
            return createDirs(htmlDirPath());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C70");
            return false;
        }
    }

    public String htmlDirPath() {
        final File file = new File(new File(storageFilePath, "nep_ofps"), "html");
        return file.getAbsolutePath();
    }

    /**
     * Example: htmlName "index" gives <filesDir>/nep_ofps/html/index.html.
     */
    public String htmlPkgPath(String htmlName) {
        final File file = new File(htmlDirPath(), htmlName + ".html");
        return file.getAbsolutePath();
    }

    /**
     * Only builds a key string: "index" gives "htmlTime_index". No file is touched.
     */
    public String getCacheHtmlTimeKey(String htmlName) {
        return "htmlTime_" + htmlName;
    }

    public String originPkgPath(String filename) {
        File file = new File(downloadDirPath(), filename);
        return file.getAbsolutePath();
    }

    public String sourcePkgPath(String filename) {
        File file = new File(installDirPath(), filename);
        return file.getAbsolutePath();
    }

    public String originPkgOldPath(String filename) {
        File file = new File(downloadDirOldPath(), filename);
        return file.getAbsolutePath();
    }

    public String sourcePkgOldPath(String filename) {
        File file = new File(installDirOldPath(), filename);
        return file.getAbsolutePath();
    }

    /**
     * Returns the first entry in path whose name contains pkgName as a substring, or null if the
     * directory is missing, cannot be listed or has no match. The match is loose: "pay" matches
     * both "pay_2.zip" and "prepay.zip". File.listFiles gives no fixed order, so with several
     * matches the chosen one can vary.
     */
    public File findOriginPkgFile(String path, String pkgName) {
        File dir = new File(path);
        File resultFile = null;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File mFile : files) {
                    String name = mFile.getName();
                    if (name.contains(pkgName)) {
                        resultFile = mFile;
                        break;
                    }
                }
            }
        }
        return resultFile;
    }

    /**
     * Reads the whole file as one UTF-8 string. An empty or null path gives null at once, and any
     * read failure is reported and also gives null.
     */
    public String getFileContent(String path) {
        String result = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        BufferedSource source = null;
        Source fs = null;
        try {
            File file = new File(path);
            fs = Okio.source(file);
            source = Okio.buffer(fs);
            result = source.readUtf8();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C39");
            return null;
        } finally {
            // Runs on both the success and the failure path, so the file handle is released even
            // after a failed read.
            IOUtils.closeQuietly(source, fs);
        }
        return result;
    }

    /**
     * Same pattern as getFileContent but returns raw bytes. There is no empty-path check, so a bad
     * path fails when the file is opened, is reported, and gives null.
     */
    public byte[] getFileBytes(String path) {
        byte[] result = null;
        BufferedSource source = null;
        Source fs = null;
        try {
            File file = new File(path);
            fs = Okio.source(file);

            source = Okio.buffer(fs);
            result = source.readByteArray();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C41");
            result = null;
        } finally {
            IOUtils.closeQuietly(source, fs);
        }
        return result;
    }

    /**
     * Returns true as soon as anything exists at path, whether a directory or a file. Otherwise it
     * returns the result of mkdirs, which also creates missing parents.
     */
    public boolean createDirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a directory that still has entries.
     * Results of the delete calls are ignored, and a plain file has no listing, so it is simply
     * deleted.
     */
    public void deleteFolder(File file) {
        if (file == null) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteFolder(child);
                } else {
                    child.delete();
                }
            }
        }
        file.delete();
    }

    /**
     * Replaces target with an empty directory, then renames each entry of source into it. The
     * source directory itself is left in place. If target cannot be recreated, nothing is moved.
     * Rename results are not checked.
     */
    public void moveInstallToBackup(File source, File target) {
        try {
            if(target.exists()) {
                deleteFolder(target);
            }
            if(!target.mkdirs()) {
                return;
            }
            File[] files = source.listFiles();
            for(File file : files) {
                file.renameTo(new File(target, file.getName()));
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C68");
        }
    }
}
