/*
 * Small file helpers: one reports a file's size, treating an empty path or a missing file as
 * length 0, and the other writes a string to a file, creating missing parent directories first.
 */
package app.io.file;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * 文件操作工具类
 */
public class FileOps {

    /**
     * 得到文件长度
     */
    public static long getFileLength(String filePath) {
        if (TextUtils.isEmpty(filePath)) return 0;
        File file = new File(filePath);
        if(!file.exists()) return 0;

        return file.length();
    }

    /**
     * 将字符串写入到文本文件中
     */
    public static boolean writeStringToFile(String content, File file) {
        // Empty or null content is refused, so no file is created or truncated.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // 目录不存在就创建
        File srcFile = file.getParentFile();
        if(!srcFile.exists()) srcFile.mkdirs();

        boolean flag = false;
        BufferedWriter output = null;
        try {
            // 如果文件不存在则自动创建该文件
            output = new BufferedWriter(new FileWriter(file.getPath()));
            output.write(content);
            output.flush();
            output.close();
            flag = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }
}
