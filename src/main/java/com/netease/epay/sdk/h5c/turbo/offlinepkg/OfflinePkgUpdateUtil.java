/*
 * Compares installed offline packages with the server's list, loads the ones already current, then
 * downloads, verifies and installs the rest one at a time. update builds a pending list and starts
 * download, which picks a bsdiff patch or a full zip for each package. Each download callback
 * moves its post-processing to a background thread, checks the MD5, installs, and then calls
 * download again with the next index or a retry, so the chain moves forward only through
 * callbacks. Installing pulls a tar out of the zip, or rebuilds it from the previous tar plus the
 * patch, and unpacks it into the package's source directory. The unpacked tar is kept in the
 * download directory as the base for the next patch. The listener and fileUtils are shared by the
 * whole chain, and destroy clears both, which stops further steps.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.epay.sdk.base.network.FileDownloader;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epaysdk.utils.BsdiffPatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * 离线包更新管理
 */
public class OfflinePkgUpdateUtil {

    /**
     * Retries allowed per package after its first failure, so each package gets at most two
     * attempts before the chain skips it; success and skip both reset the budget to this value for
     * the next index.
     */
    private static final int DOWNLOAD_RETRY_TIMES = 1;

    /**
     * 20 × 1024 = 20480, passed to every FileDownloader built for a package or a patch.
     */
    private static final int OFFLINE_PKG_FLUSH_SIZE = 20 * 1024;

    /**
     * Nulled by destroy; almost every step checks it first, so a destroyed instance ends the chain
     * at its next step.
     */
    private FileUtils fileUtils;

    /**
     * Set by update and cleared by destroy; it is read on downloader callback threads and on
     * background threads.
     */
    private OfflinePkgLoadListener listener;

    /**
     * Needed by mergePatch for BsdiffPatcher and by downLoadHtml for SharedPreferences;
     * needDownloadPatch refuses patches when it is null.
     */
    private Context context;

    public OfflinePkgUpdateUtil(Context context) {
        // fileUtils resolves every download, backup and install path used below.
        fileUtils = new FileUtils(context);
        this.context = context;
    }

    /**
     * 删除文件
     */
    private void deleteFile(String... files) {
        // Each path is deleted on a best-effort basis: a false result from File.delete is ignored,
        // and any exception stops the remaining deletions and is only reported.
        try {
            if (files != null && files.length != 0) {
                for (String itemFile : files) {
                    File file = new File(itemFile);
                    file.delete();
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C55");
        }
    }

    /**
     * 递归，下载离线包
     */
    private void download(final List<OfflinePkgModel> pendingDownloadList, final int index, final int retryTimes) {
        // Both terminal cases report completion, so an empty list still gets onCompleteDownload.
        if (pendingDownloadList == null || pendingDownloadList.isEmpty()) {
            if (listener != null) {
                listener.onCompleteDownload();
            }
            return;
        }
        // Reaching the end of the list is the normal exit of the recursion: every success or skip
        // calls back with index + 1.
        if (index >= pendingDownloadList.size()) {
            if (listener != null) {
                listener.onCompleteDownload();
            }
            return;
        }
        // These two exits return without onCompleteDownload, so a destroyed instance or a download
        // directory that cannot be prepared ends the chain silently.
        if (fileUtils == null) {
            return;
        }
        if (!fileUtils.checkDownloadDirPath()) {
            return;
        }

        // A retry comes back through here, so the start time is recorded again and the
        // patch-or-full choice is made again for the same model.
        final OfflinePkgModel currentModel = pendingDownloadList.get(index);
        OfflinePkgRecord.recordDownloadStartTime(currentModel.name, SystemClock.elapsedRealtime());
        // 判断是需要下载差分包还是完整包
        if (needDownloadPatch(currentModel)) {
            OfflinePkgRecord.recordDownloadPkgType(currentModel.name, true);
            downloadPatch(pendingDownloadList, index, retryTimes, currentModel);
        } else {
            OfflinePkgRecord.recordDownloadPkgType(currentModel.name, false);
            downloadOfflinePkg(pendingDownloadList, index, retryTimes, currentModel);
        }
    }

    /**
     * 下载离线包（完整包）
     */
    private void downloadOfflinePkg(final List<OfflinePkgModel> pendingDownloadList, final int index,
                                    final int retryTimes, final OfflinePkgModel currentModel) {
        if (fileUtils == null) {
            return;
        }
        // The local file name is the last URL segment, so a package and its patch sit side by side
        // in the download directory.
        String pkgName = getFileNameByUrl(currentModel.url);
        final String pkgPath = fileUtils.originPkgPath(pkgName);

        // Any leftover file from an earlier attempt is removed so the downloader starts from an
        // empty target.
        File pkgFile = new File(pkgPath);
        if (pkgFile.exists()) {
            pkgFile.delete();
        }
        FileDownloader downloader = new FileDownloader(OFFLINE_PKG_FLUSH_SIZE);
        downloader.start(currentModel.url, pkgFile, new FileDownloader.DownloadListener() {

            @Override
            public void onSuccess(File file) {
                // 将后续处理投递到后台线程池
                BackgroundDispatcher.getInstance().execute(() -> {
                    try {
                        handleDownloadPkgSuccess(pendingDownloadList, index, retryTimes, currentModel, pkgFile, pkgPath);
                    } catch (Throwable e) {
                        ExceptionUtil.handleException(e, "EP5C59");
                    }
                });
            }

            @Override
            public void onFailed(String desc) {
                // 当重试次数大于0，则重试，否则忽略此次下载，下载下一个
                if (retryTimes > 0) {
                    download(pendingDownloadList, index, retryTimes - 1);
                } else {
                    download(pendingDownloadList, index + 1, DOWNLOAD_RETRY_TIMES);
                }
            }
        }, null);
    }

    /**
     * 下载差分包（patch包）
     */
    private void downloadPatch(final List<OfflinePkgModel> pendingDownloadList, final int index, final int retryTimes,
                               final OfflinePkgModel currentModel) {
        if (fileUtils == null) {
            return;
        }
        // The patch file name comes from patchUrl, which keeps it apart from both the old and the
        // new full package in the same directory.
        String pkgName = getFileNameByUrl(currentModel.patchUrl);
        final String pkgPath = fileUtils.originPkgPath(pkgName);

        File pkgFile = new File(pkgPath);
        if (pkgFile.exists()) {
            pkgFile.delete();
        }
        FileDownloader downloader = new FileDownloader(OFFLINE_PKG_FLUSH_SIZE);
        downloader.start(currentModel.patchUrl, pkgFile, new FileDownloader.DownloadListener() {

            @Override
            public void onSuccess(File file) {
                // 将后续处理投递到后台线程池
                BackgroundDispatcher.getInstance().execute(() -> {
                    try {
                        // pkgName is passed along only to label the failure message if the patch
                        // cannot be installed.
                        handleDownloadPatchSuccess(pendingDownloadList, index, retryTimes, currentModel, pkgFile, pkgPath, pkgName);
                    } catch (Throwable e) {
                        ExceptionUtil.handleException(e, "EP5C58");
                    }
                });
            }

            @Override
            public void onFailed(String desc) {
                // 当重试次数大于0，则重试，否则忽略此次下载，下载下一个
                if (retryTimes > 0) {
                    download(pendingDownloadList, index, retryTimes - 1);
                } else {
                    download(pendingDownloadList, index + 1, DOWNLOAD_RETRY_TIMES);
                }
            }
        }, null);
    }

    /**
     * tar文件采用commons-compress三方支持库解压
     * Apache Commons Compress库定义了一个用于处理 tar、zip和bzip2文件的Java API。
     */
    private boolean extractTar(String tarFilePath, String outputDirPath, Map<String, String> info) {
        // info collects diagnostics for the caller: installPatch's map is uploaded with EP5C35
        // when a patch install fails.
        if (fileUtils == null || TextUtils.isEmpty(tarFilePath) || TextUtils.isEmpty(outputDirPath)) {
            info.put("fileUtilsNull", String.valueOf(fileUtils == null));
            info.put("tarFilePath", tarFilePath);
            info.put("outputDirPath", outputDirPath);
            return false;
        }

        // The existing install is moved aside before the new tar is checked, so a missing tar
        // still leaves the previous content in the backup location, not in outputDir.
        File outputDir = new File(outputDirPath);
        // 如果已经解压过，则备份一下代码目录
        if (outputDir.exists()) {
            // 备份到旧目录
            File source_old = new File(fileUtils.sourcePkgOldPath(outputDir.getName()));
            if (outputDir.isDirectory()) {
                // A directory is handed to moveInstallToBackup; a plain file at that path is just
                // renamed to the backup path.
                fileUtils.moveInstallToBackup(outputDir, source_old);
            } else {
                outputDir.renameTo(source_old);
            }
        }
        outputDir.mkdirs();

        File tarFile = new File(tarFilePath);
        if (!tarFile.exists()) {
            info.put("tarFileExists", String.valueOf(false));
            return false;
        }

        FileInputStream tarIn = null;
        TarArchiveInputStream tarArchiveInputStream = null;
        try {
            tarIn = new FileInputStream(tarFilePath);
            tarArchiveInputStream = new TarArchiveInputStream(tarIn);
            TarArchiveEntry entry;
            // Entries are written relative to outputDirPath. Any entry name containing ".." stops
            // extraction with false, and entries already written stay in place.
            while ((entry = tarArchiveInputStream.getNextTarEntry()) != null) {
                String entryName = entry.getName();
                if (entryName.contains("..")) {  //防止路径遍历漏洞
                    return false;
                }
                File newFile = new File(outputDirPath, entryName);
                if (entry.isDirectory()) {
                    newFile.mkdirs();
                } else {
                    // writeToFile reads only to the end of the current tar entry, because
                    // TarArchiveInputStream reports end of stream at each entry boundary.
                    writeToFile(tarArchiveInputStream, newFile);
                }
            }
            // All entries were unpacked; an IOException inside writeToFile arrives here as a
            // RuntimeException and is caught below.
            return true;
        } catch (Exception e) {
            info.put("extractTarException", e.getMessage());
            ExceptionUtil.handleException(e, "EP5C40");
            return false;
        } finally {
            IOUtils.closeQuietly(tarArchiveInputStream, tarIn);
        }
    }

    private String getFileNameByUrl(String url) {
        int lastIndex = url.lastIndexOf("/");
        return url.substring(lastIndex + 1);
    }

    /**
     * 从zip文件中获取tar，返回获取到tar文件绝对路径
     */
    private String getTarFromZip(String zipPath, String pkgName) {
        if (TextUtils.isEmpty(zipPath)) {
            return null;
        }
        // Every ".zip" in the path is replaced, e.g. "/dl/home_7.zip" becomes "/dl/home_7.tar",
        // and that tar is rebuilt from scratch.
        String tarPath = zipPath.replace(".zip", ".tar");
        File tarFile = new File(tarPath);
        if (tarFile.exists()) {
            tarFile.delete();
        }

        // 下载目录中存在该离线包的tar文件时，删除该tar
        File tempTarFile = fileUtils.findOriginPkgFile(fileUtils.downloadDirPath(), pkgName);
        if (tempTarFile != null && tempTarFile.exists()) {
            // Only a match ending in ".tar" is removed; a matching zip, such as the one just
            // downloaded, is left alone.
            if (tempTarFile.getName().endsWith(".tar")) {
                tempTarFile.delete();
            }
        }

        // 检查该离线包原始zip文件是否包含tar文件，有的话就创建到下载目录，返回true，否则返回false
        boolean hasTarFile = hasGetTarFile(zipPath, tarPath);
        // A missing or empty path is reported as null, which installOfflinePkg takes as "not an
        // offline package".
        File file = new File(tarPath);
        return (hasTarFile && file.exists()) ? tarPath : null;
    }

    /**
     * 处理patch文件下载成功
     */
    private void handleDownloadPatchSuccess(final List<OfflinePkgModel> pendingDownloadList, final int index, final int retryTimes,
                                            final OfflinePkgModel currentModel, File pkgFile, String pkgPath, String pkgName) {
        // The end time marks the moment the patch file is on disk, before hashing.
        OfflinePkgRecord.recordDownloadEndTime(currentModel.name, SystemClock.elapsedRealtime());
        // The hash is lower-cased, and TextUtils.equals compares case-sensitively, so patchMd5 has
        // to be given in lower case to match.
        String fileMD5 = FileUtil.getMd5(pkgFile).toLowerCase();
        Map<String, String> uploadLogMap = OfflinePkgModel.toMap(currentModel);
        // The copy receives installPatch's diagnostics and is sent with the EP5C35 report, while
        // the model's own map stays untouched.
        Map<String, String> uploadLogMapTemp = new HashMap<>(uploadLogMap);
        // 校验md5，相同才执行下一步
        if (TextUtils.equals(currentModel.patchMd5, fileMD5)) {
            OfflinePkgRecord.recordInstallStartTime(currentModel.name, SystemClock.elapsedRealtime());
            // 安装离线包
            boolean download = installPatch(pkgPath, currentModel.url, currentModel.originUrl,
                    currentModel.originMd5, currentModel.name, uploadLogMapTemp);
            // 补丁安装失败则改为下载完整包
            if (!download) {
                String failMessage = String.format("%s-%s-%s, patch install failed",
                        currentModel.name, currentModel.version, pkgName);
                ExceptionUtil.uploadSentry("EP5C35", failMessage, uploadLogMapTemp);
                // A patch that downloaded correctly but could not be installed falls back to the
                // full package at the same index with a fresh retry count of 1. This goes directly
                // to downloadOfflinePkg and skips needDownloadPatch.
                downloadOfflinePkg(pendingDownloadList, index, 1, currentModel);
            } else {
                OfflinePkgRecord.recordInstallEndTime(currentModel.name, SystemClock.elapsedRealtime());
                OfflinePkgInfo pkgInfo = new OfflinePkgInfo();
                pkgInfo.id = currentModel.id;
                pkgInfo.name = currentModel.name;
                pkgInfo.version = currentModel.version;
                pkgInfo.url = currentModel.url;
                pkgInfo.md5 = currentModel.md5;
                // update, not save, because a patch is only chosen for a package update() found
                // already installed.
                OfflinePkgInfo.update(pkgInfo);
                if (listener != null) {
                    listener.loadPackage(pkgInfo);
                }
                // 继续下载下个离线包
                download(pendingDownloadList, index + 1, DOWNLOAD_RETRY_TIMES);
            }
        } else {
            String failMessage = String.format("patchMd5值不匹配，%s-%s", currentModel.patchMd5, fileMD5);
            ExceptionUtil.handleException(new Exception(failMessage), "EP5C52");
            // 当重试次数大于0，则重试，否则忽略此次下载，下载下一个
            if (retryTimes > 0) {
                // A patch whose hash does not match is retried by going back through download; the
                // same budget rules apply as for a failed transfer.
                download(pendingDownloadList, index, retryTimes - 1);
            } else {
                download(pendingDownloadList, index + 1, DOWNLOAD_RETRY_TIMES);
            }
        }
    }

    /**
     * 处理完整包下载成功
     */
    private void handleDownloadPkgSuccess(final List<OfflinePkgModel> pendingDownloadList, final int index, final int retryTimes,
                                          final OfflinePkgModel currentModel, File pkgFile, String pkgPath) {
        OfflinePkgRecord.recordDownloadEndTime(currentModel.name, SystemClock.elapsedRealtime());
        // installResult gathers extractTar diagnostics for this full-package install.
        Map<String, String> installResult = new HashMap<>(16);
        String fileMD5 = FileUtil.getMd5(pkgFile).toLowerCase();
        // 校验md5，相同才执行下一步
        if (TextUtils.equals(currentModel.md5, fileMD5)) {
            OfflinePkgRecord.recordInstallStartTime(currentModel.name, SystemClock.elapsedRealtime());
            // 安装离线包
            boolean download = installOfflinePkg(pkgPath, currentModel.name, installResult);
            // 继续下载下个离线包
            if (!download) {
                String failMessage = String.format("%s-%s, pkg install failed", currentModel.name, currentModel.version);
                // A full package that fails to install gets no retry; the chain moves straight on
                // to the next index.
                ExceptionUtil.handleException(new Exception(failMessage), "EP5C36");
                download(pendingDownloadList, index + 1, DOWNLOAD_RETRY_TIMES);
            } else {
                OfflinePkgRecord.recordInstallEndTime(currentModel.name, SystemClock.elapsedRealtime());
                OfflinePkgInfo pkgInfo = new OfflinePkgInfo();
                pkgInfo.id = currentModel.id;
                pkgInfo.name = currentModel.name;
                pkgInfo.version = currentModel.version;
                pkgInfo.url = currentModel.url;
                pkgInfo.md5 = currentModel.md5;
                // update() fills originUrl only for packages that are already installed, so an
                // empty originUrl means a first install (save) and anything else an upgrade
                // (update).
                if (TextUtils.isEmpty(currentModel.originUrl)) {
                    OfflinePkgInfo.save(pkgInfo);
                } else {
                    OfflinePkgInfo.update(pkgInfo);
                }
                if (listener != null) {
                    // The new package is handed to the listener as soon as it is installed,
                    // without waiting for the rest of the list.
                    listener.loadPackage(pkgInfo);
                }
                // 继续下载下个离线包
                download(pendingDownloadList, index + 1, DOWNLOAD_RETRY_TIMES);
            }
        } else {
            String failMessage = String.format("md5值不匹配，%s-%s", currentModel.md5, fileMD5);
            // A hash mismatch discards this attempt; the next download call deletes the bad file
            // before fetching again.
            ExceptionUtil.handleException(new Exception(failMessage), "EP5C50");
            // 当重试次数大于0，则重试，否则忽略此次下载，下载下一个
            if (retryTimes > 0) {
                download(pendingDownloadList, index, retryTimes - 1);
            } else {
                download(pendingDownloadList, index + 1, DOWNLOAD_RETRY_TIMES);
            }
        }
    }

    /**
     * 检查该离线包原始zip文件是否包含tar文件，有的话就创建到下载目录
     * 返回true，否则返回false
     */
    private boolean hasGetTarFile(String zipPath, String fullTarPath) {
        ZipInputStream zipIn = null;
        InputStream is = null;
        try {
            // Only the first non-directory entry ending in ".tar" is copied; the scan stops there,
            // so any further tar in the zip is ignored.
            boolean hasTarFile = false;
            is = new FileInputStream(zipPath);
            zipIn = new ZipInputStream(is);
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (entryName.endsWith(".tar")) {
                    hasTarFile = true;
                    File newFile = new File(fullTarPath);
                    // writeToFile stops at the end of this zip entry, because ZipInputStream
                    // reports end of stream at each entry boundary.
                    writeToFile(zipIn, newFile);
                    break;
                }
            }
            // 如果没有找到包含的tar文件
            if (!hasTarFile) {
                // Returning false here makes installOfflinePkg delete the downloaded zip.
                ExceptionUtil.handleException(new Exception("Has not tar file in zip package"), "EP5C37");
            }
            return hasTarFile;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C33");
            return false;
        } finally {
            IOUtils.closeQuietly(zipIn, is);
        }
    }

    /**
     * 安装离线包
     */
    private boolean installOfflinePkg(String zipPath, String pkgName, Map<String, String> info) {
        // zipPath is the downloaded full package; pkgName names both the install directory and the
        // file lookups.
        if (fileUtils == null || TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        // 未获取到tar文件，则可能该zip文件并不是离线包，删除此无效zip。
        String tarPath = getTarFromZip(zipPath, pkgName);
        if (TextUtils.isEmpty(tarPath)) {
            deleteFile(zipPath);
            return false;
        }

        // 把下载到旧路径的包删除
        boolean oldFileExist = fileUtils.checkDownloadDirOldPath();
        if (oldFileExist) {
            //判断是否下载过老的文件，删除老的文件
            File oldDowFile = fileUtils.findOriginPkgFile(fileUtils.downloadDirOldPath(), pkgName);
            if (oldDowFile != null && oldDowFile.exists()) {
                oldDowFile.delete();
            }
            renameOriginFile(zipPath);
        }

        // An install directory that cannot be prepared drops the tar, so the next update finds no
        // base and downloads a full package again.
        if (!fileUtils.checkInstallDirPath()) {
            deleteFile(tarPath);
            return false;
        }

        // extractTar backs up any existing install of pkgName before unpacking into the same
        // directory.
        boolean success = extractTar(tarPath, fileUtils.sourcePkgPath(pkgName), info);
        if (!success) {
            deleteFile(tarPath);
        }
        return success;
    }

    /**
     * 安装补丁包
     */
    private boolean installPatch(String patchFilePath, String url, String originUrl, String originMd5, String pkgName, Map<String, String> info) {
        // Any missing input leaves every value in info for the EP5C35 upload and returns false,
        // which triggers the full-package fallback.
        if (fileUtils == null
                || TextUtils.isEmpty(patchFilePath)
                || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(originUrl)
                || TextUtils.isEmpty(originMd5)
                || TextUtils.isEmpty(pkgName)) {
            info.put("patchPath", patchFilePath);
            info.put("url", url);
            info.put("originUrl", originUrl);
            info.put("originMd5", originMd5);
            info.put("pkgName", pkgName);
            info.put("nullFileUtils", String.valueOf(fileUtils == null));
            return false;
        }
        // The base tar name comes from the installed package's URL, e.g. originUrl
        // ".../home_6.zip" gives ".../home_6.tar" in the download directory.
        String originPkgName = getFileNameByUrl(originUrl);
        String originPkgPath = fileUtils.originPkgPath(originPkgName);
        String originTarPath = originPkgPath.replace(".zip", ".tar");
        // 判断原包是否存在
        File originTarFile = new File(originTarPath);
        if (!originTarFile.exists()) {
            info.put("originTarPath", originTarPath);
            info.put("originTarFileExists", String.valueOf(false));
            return false;
        }

        // The rebuilt tar is named after the new version's full-package URL, so it matches what a
        // full install of that version would leave behind.
        String pkgName1 = getFileNameByUrl(url);
        String pkgPath1 = fileUtils.originPkgPath(pkgName1);
        String tarPath1 = pkgPath1.replace(".zip", ".tar");

        // merge 合并，如果成功merge，则删除patch文件
        boolean merge = mergePatch(originTarPath, patchFilePath, tarPath1, info);
        // If the merge fails, both the base tar and the patch are deleted; with the base gone,
        // needDownloadPatch returns false from now on and the package is fetched in full.
        if (!merge) {
            deleteFile(originTarPath, patchFilePath);
            return false;
        } else {
            deleteFile(patchFilePath);
        }

        // 把下载到旧路径的包删除
        boolean oldFileExist = fileUtils.checkDownloadDirOldPath();
        if (oldFileExist) {
            //判断是否下载过老的文件，删除老的文件
            File oldDowFile = fileUtils.findOriginPkgFile(fileUtils.downloadDirOldPath(), pkgName);
            if (oldDowFile != null && oldDowFile.exists()) {
                oldDowFile.delete();
            }
            // The old base tar is moved to the old-download path only when that directory exists;
            // otherwise it remains next to the new tar.
            renameOriginFile(originTarPath);
        }

        if (!fileUtils.checkInstallDirPath()) {
            info.put("checkInstallDirPath", "false");
            deleteFile(tarPath1);
            return false;
        }

        // The new tar is unpacked into the directory named by pkgName, not by the URL, so the
        // install location stays the same across versions.
        boolean success = extractTar(tarPath1, fileUtils.sourcePkgPath(pkgName), info);
        if (!success) {
            deleteFile(tarPath1);
        }
        return success;
    }

    /**
     * 合并补丁
     */
    private boolean mergePatch(String originTarPath, String patchFilePath, String targetPath, Map<String, String> info) {
        // Each path is copied into info before returning, for the failure report.
        if (TextUtils.isEmpty(originTarPath) || TextUtils.isEmpty(patchFilePath) || TextUtils.isEmpty(targetPath)) {
            info.put("originTarPath", originTarPath);
            info.put("patchPath", patchFilePath);
            info.put("targetTarPath", targetPath);
            return false;
        }
        if (context == null) {
            info.put("contextNull", "true");
            return false;
        }
        try {
            // applyPatch builds targetPath from the base tar and the patch; a null result is taken
            // as failure.
            BsdiffPatcher patcher = new BsdiffPatcher(context);
            String file = patcher.applyPatch(originTarPath, patchFilePath, targetPath);
            return file != null;
        } catch (Throwable e) {
            info.put("mergeException", e.getMessage());
            ExceptionUtil.handleException(e, "EP5C60");
            return false;
        }
    }

    private boolean needDownloadPatch(OfflinePkgModel currentModel) {
        // 以下参数不为空时，表示可以下载补丁包
        if (context == null || fileUtils == null) {
            return false;
        }
        // originUrl is filled by update() only for installed packages, so a package installed for
        // the first time always downloads in full.
        if (currentModel == null || TextUtils.isEmpty(currentModel.originUrl)
                || TextUtils.isEmpty(currentModel.patchUrl) || TextUtils.isEmpty(currentModel.patchMd5)) {
            return false;
        }

        // 原包存在则条件满足，可以进行补丁包下载安装任务
        String pkgName = getFileNameByUrl(currentModel.originUrl);
        String pkgPath = fileUtils.originPkgPath(pkgName);
        String tarPath = pkgPath.replace(".zip", ".tar");
        File tarFile = new File(tarPath);
        // Example: with originUrl ".../home_6.zip", a patch is used only if home_6.tar still
        // exists under originPkgPath.
        return tarFile.exists();
    }

    /**
     * 重命名包文件
     */
    private void renameOriginFile(String path) {
        // The file keeps its name and is moved to the path originPkgOldPath gives for that name; a
        // failed rename is ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            File file_old = new File(fileUtils.originPkgOldPath(file.getName()));
            file.renameTo(file_old);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C67");
        }
    }

    /**
     * 将输入流InputStream写入目标文件
     */
    private void writeToFile(InputStream is, File destFile) {
        // Callers pass a stream already positioned at one archive entry, so only that entry's
        // bytes are written.
        if (is == null || destFile == null) {
            return;
        }

        FileOutputStream os = null;
        try {
            byte[] buffer = new byte[2048 * 4];
            int length;
            // An existing destination file is overwritten from the start.
            os = new FileOutputStream(destFile);
            // read returns -1 at the end of the stream or entry; a zero-length read can only come
            // from a zero-length buffer, so the > 0 test ends the loop at the same point.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } catch (IOException e) {
            ExceptionUtil.handleException(e, "EP5C38");
            // Rethrown unchecked so that extractTar or hasGetTarFile stops processing the archive
            // and reports false.
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * 结束下载
     */
    public void destroy() {
        // A step that is already running or waiting in a callback will next see null fileUtils and
        // return; after the pending callbacks have run, the listener receives no further calls.
        this.fileUtils = null;
        this.listener = null;
    }

    public void downLoadHtml(final String pkgName, final String url) {
        // Runs on its own, outside the package download chain; its result is never reported to the
        // listener.
        if (fileUtils == null) {
            return;
        }
        String htmlPkgPath = fileUtils.htmlPkgPath(pkgName);
        File pkgFile = new File(htmlPkgPath);
        // The old HTML is deleted before the directory check, so a failed check leaves no HTML
        // file at this path.
        if (pkgFile.exists()) {
            LogUtil.d("OfflinePkgRecord", "删除旧的HTML：" + pkgFile.getName());
            pkgFile.delete();
        }
        boolean isExist = fileUtils.checkhtmlDirPath();
        if (!isExist) {
            return;
        }
        // The key is resolved before the download starts, and on success the current time in
        // milliseconds is written under it.
        final String htmlKey = fileUtils.getCacheHtmlTimeKey(pkgName);
        FileDownloader downloader = new FileDownloader(20 * 1024);
        FileDownloader.DownloadListener dl = new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(final File file) {
                LogUtil.d("OfflinePkgRecord", "下载更新HTML文档：" + url);
                SharedPreferencesUtil.writeString(context, htmlKey, String.valueOf(System.currentTimeMillis()));
            }

            @Override
            public void onFailed(String desc) {
                Map<String, String> errorMap = new HashMap<>(4);
                errorMap.put("pkgName", pkgName);
                errorMap.put("url", url);
                errorMap.put("infos", desc);
                ExceptionUtil.uploadSentry("EP5C71", "离线包html下载失败", errorMap);
            }
        };
        downloader.start(url, pkgFile, dl, null);
    }

    /**
     * 检查离线包的更新
     */
    public void update(final Map<String, OfflinePkgInfo> installedPackages, final List<OfflinePkgModel> availablePackages,
                       final OfflinePkgLoadListener listener) {
        // Throwable is caught, so a null argument or a failure while comparing is reported and no
        // download starts.
        try {
            OfflinePkgRecord.recordCompareStartTime(SystemClock.elapsedRealtime());
            // Stored for the whole download chain; a second update call replaces the listener for
            // any chain still running.
            this.listener = listener;
            List<OfflinePkgInfo> usablePkgInfoList = new ArrayList<OfflinePkgInfo>(16);
            List<OfflinePkgModel> pendingDownloadList = new ArrayList<OfflinePkgModel>(16);
            for (OfflinePkgModel availablePkg : availablePackages) {
                // Packages are matched by id; names are used only for records and file paths.
                if (installedPackages.containsKey(availablePkg.id)) {
                    // 已安装过的包
                    OfflinePkgInfo installedPkg = installedPackages.get(availablePkg.id);
                    // 服务端给出的状态不可用时，不需下载新包
                    if (installedPkg != null && availablePkg.usable()) {
                        // The HTML refresh is requested for every installed, usable package, even
                        // when its version is unchanged.
                        if (!TextUtils.isEmpty(availablePkg.htmlUrl)) {
                            // 如果已经配置了HTML需要更新
                            downLoadHtml(availablePkg.name, availablePkg.htmlUrl);
                        }
                        // 离线包与服务端版本比较
                        if (installedPkg.version == availablePkg.version) {
                            // 一致，直接启动
                            usablePkgInfoList.add(installedPkg);
                            continue;
                        }
                        // A local version higher than the server's is reported, then still falls
                        // through and queues the server version, so the package is moved down to
                        // it.
                        if (installedPkg.version > availablePkg.version) {
                            // 本地版本比服务端还大，异常情况，上报
                            String format = "离线包版本异常，本地版本大于服务端版本, %s -> %s";
                            format = String.format(format, installedPkg.version, availablePkg.version);
                            ExceptionUtil.handleException(new Exception(format), "EP5C56");
                        }
                        // 若不一样，下载服务端版本
                        availablePkg.originUrl = installedPkg.url;
                        availablePkg.originMd5 = installedPkg.md5;
                        pendingDownloadList.add(availablePkg);
                    }
                } else {
                    // 未安装过的包
                    // 若服务端给出的状态不可用，则不需要后续操作
                    if (availablePkg.usable()) {
                        pendingDownloadList.add(availablePkg);
                    }
                }
            }
            OfflinePkgRecord.recordCompareEndTime(SystemClock.elapsedRealtime());

            // 加载不需要更新的包
            if (listener != null) {
                // Packages that need no update are handed over in one batch before any download
                // starts.
                listener.loadPackages(usablePkgInfoList);
            }
            LogUtil.d("OfflinePkgManager", "usablePkgInfoList: " + usablePkgInfoList);
            LogUtil.d("OfflinePkgManager", "pendingDownloadList: " + pendingDownloadList);
            // The chain starts at index 0 with the full retry budget; from here on, progress
            // continues in downloader callbacks and on background threads.
            download(pendingDownloadList, 0, DOWNLOAD_RETRY_TIMES);
        } catch (Throwable e) {
            ExceptionUtil.handleException(e, "EP5C31");
        }
    }

}
