/*
 * Path and deletion helpers over java.io.File. The recursive delete walks a directory tree with an
 * explicit stack, deleting plain files when each directory is first reached and removing the
 * directory once everything pushed above it is done; the smaller helpers delete one regular file
 * and turn failures into false or a printed stack trace.
 */
package app.io.file;

import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * 文件操作工具类
 */
public class FileUtils {
    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    /**
     * 递归删除文件夹
     */
    public static boolean deleteRecursively(File f, boolean saveDirs) {
        // Anything that is not an existing directory, including a plain file, returns false
        // without deleting.
        if (!f.isDirectory())
            return false;

        // With saveDirs false only the root itself is deleted, which File.delete allows only for
        // an empty directory.
        if (!saveDirs) {
            try {
                return f.delete();
            } catch (Exception e) {
                return false;
            }
        }

        boolean resultState = true;
        LinkedList<File> todoList = new LinkedList<File>();
        HashSet<String> importanceDirMap = null;

        // Each directory is seen twice at the top of the stack: first it is marked in the set and
        // its children processed, then, after every subdirectory pushed above it has been popped,
        // it is found marked and removed. Example: root R holding file a and folder S with file b:
        // R marked, a deleted, S pushed; S marked, b deleted; S popped and deleted; R popped and
        // deleted.
        todoList.push(f);
        while (true) {
            File tmp = todoList.peek();
            String tmpKey = tmp.getAbsolutePath();
            if (importanceDirMap != null && importanceDirMap.contains(tmpKey)) {
                todoList.pop();
                importanceDirMap.remove(tmpKey);
                if (saveDirs)
                    tmp.delete();
                if (todoList.isEmpty())
                    break;
                continue;
            }
            if (saveDirs) {
                if (importanceDirMap == null) {
                    importanceDirMap = new HashSet<String>();
                }
                importanceDirMap.add(tmpKey);
            }
            // A false result, which only comes from a delete that throws, stops the walk and
            // leaves the rest in place.
            resultState = collectAndDeleteFiles(todoList, tmp, null);
            if (!resultState)
                break;
            if (todoList.isEmpty())
                break;
        }
        // The result is true only when the root no longer exists after the loop, so a completed
        // deletion returns true.
        return resultState && !f.exists();
    }

    private static final boolean collectAndDeleteFiles(LinkedList<File> todoList, File tmp,
                                                       HashSet<String> importanceDirMap) {
        File[] fileList = tmp.listFiles();

        if (fileList != null) {
            for (File child : fileList) {
                if (importanceDirMap != null && importanceDirMap.contains(child.getAbsolutePath()))
                    continue;

                if (child.isDirectory()) {
                    todoList.push(child);
                } else {
                    try {
                        child.delete();
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 删除文件
     */
    public static void deleteQuietly(String filePath) {
        try {
            if(!TextUtils.isEmpty(filePath)
                    &&fileExists(filePath)){
                File file =new File(filePath);
                deleteFile(file);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        boolean isSuccees = false;
        if (file.isFile()) {
            try {
                isSuccees = file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccees;
    }

    /**
     * 判断文件或文件夹是否存在
     */
    public static boolean fileExists(String filePath) {
        boolean bExists = false;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                bExists = true;
            }
        } catch (Exception e) {
            return false;
        }
        return bExists;
    }
}
