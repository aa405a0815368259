package app.export;

import java.io.File;
import java.util.ArrayList;

/**
 * Export callback.
 */
public interface ExportCallback {
    /**
     * Called on export finished.
     *
     * @param success true, if it was successful, false otherwise.
     * @param files   output files.
     */
    void onExportFinished(boolean success, ArrayList<File> files, String message);
}
