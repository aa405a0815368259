/*
 * Loads a native library by its short name, without the lib prefix or .so suffix.
 */
package app.support.nativelib;

import android.content.Context;

/**
 * Loads a native library of the app.
 */
public class LibraryLoader {
    public static void loadLibrary(Context context, String name) {
        System.loadLibrary(name);
    }
}
