/*
 * Writes a single file or a whole directory tree into a zip archive at the given path, recursing
 * through subdirectories. Entry names are relative to the zipped directory itself, so the top
 * directory's own name does not appear in the archive.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 文件压缩
     */
    public static void zipDirectory(String srcDir, String zipPath) throws Exception {
        ZipOutputStream outZip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));

        // The empty prefix puts direct children of srcDir at the archive root.
        addToZip(srcDir, "", outZip);
        // finish writes the zip's central directory before the underlying stream is closed.
        outZip.finish();
        outZip.close();
    }

    /**
     * 执行压缩操作
     */
    private static void addToZip(String srcDir, String entryDir, ZipOutputStream outZip) throws Exception {
        if (null == outZip) {
            return;
        }
        // A file's entry name is its path below the zipped directory, so files in different
        // subdirectories keep distinct names in the archive.
        File file = new File(srcDir);
        // 判断是否是文件
        if (file.isFile()) {
            // 生成下一个压缩节点
            ZipEntry zipEntry = new ZipEntry(entryDir + file.getName());
            FileInputStream fInput = new FileInputStream(file);
            BufferedInputStream bInput = new BufferedInputStream(fInput);
            // The entry header must be written before its data. The file is then copied in
            // 4096-byte chunks until read returns -1.
            outZip.putNextEntry(zipEntry);
            byte[] buffer = new byte[4096];
            int byteNum;
            while ((byteNum = bInput.read(buffer)) != -1) {
                outZip.write(buffer, 0, byteNum);
            }
            // 关闭创建的节点
            outZip.closeEntry();
            bInput.close();
        } else {
            String fileList[] = file.list();
            // 压缩目录中的文件或子目录
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(srcDir + File.separator);
                outZip.putNextEntry(zipEntry);
                outZip.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++) {
                // Example: srcDir/docs/a.txt gets the prefix "docs/" and becomes the entry
                // "docs/a.txt". Entries follow the order of file.list(), which is not guaranteed.
                addToZip(srcDir + File.separator + fileList[i], new File(file, fileList[i]).isDirectory() ? entryDir + fileList[i] + "/" : entryDir, outZip);
            }
        }
    }
}
