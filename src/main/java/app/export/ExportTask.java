/*
 * Bundles the files, flags and optional suffix for one export, runs it through the ExportManager
 * singleton when execute() is called, and passes the returned success flag, file list and message
 * unchanged to the callback. execute() calls the callback without checking it, so setCallback must
 * come first.
 */
package app.export;

import java.io.File;
import java.util.ArrayList;

public class ExportTask {
    public ExportCallback callback = null;

    public ArrayList<File> files = null;
    public boolean recursive = true;
    public boolean keepOriginals = true;
    public String suffix = null;

    public ExportTask(ArrayList<File> files, boolean recursive, boolean keepOriginals) {
        this.files = files;
        this.recursive = recursive;
        this.keepOriginals = keepOriginals;
    }

    public void setCallback(ExportCallback callback) {
        this.callback = callback;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void execute() {
        ExportManager.Result result = ExportManager.getInstance().export(files, recursive, keepOriginals, suffix);
        callback.onExportFinished(result.success, result.files, result.message);
    }
}
