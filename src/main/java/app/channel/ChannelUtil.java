/*
 * Resolves the app's distribution channel name and falls back to "def" when none is found. The
 * name is cached both in a static field and as a serialized String in a file under external
 * storage. getCachedChannel checks memory, then the file through readChannelFile. Only when both
 * are empty does it ask getChannel and write that result back with writeChannelFile. getChannel
 * asks channelReader if one is set and ChannelFetcher otherwise.
 */
package app.channel;

import android.content.Context;
import android.text.TextUtils;

import apkchannel.ChannelFetcher;
import app.storage.ExternalStorage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ChannelUtil {

    /**
     * File name passed to ExternalStorage to locate the serialized channel file.
     */
    private static final String FILE_CHANNEL = "gl_channel";

    /**
     * Returned by getChannel when the lookup yields null or an empty string.
     */
    private static final String UNKNOWN_CHANNEL = "def";

    /**
     * Process-wide memory cache filled by getCachedChannel; it stays null until that method runs.
     */
    private static String channelCache = null;

    private static ChannelReader channelReader = null;

    /**
     * Serializes the channel as a Java String object into the channel file. Returns false when no
     * path is available or any write step throws, and true otherwise. Only the underlying file
     * stream is closed in finally, after the object stream has been flushed.
     */
    private static boolean writeChannelFile(Context context, String channel) {
        String path = ExternalStorage.FilePaths.getFilePath(context, FILE_CHANNEL);
        if (TextUtils.isEmpty(path))
            return false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(channel);
            oos.flush();
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            if (out != null) try {
                out.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Never returns null or empty: with a null context or an empty lookup result the value becomes
     * "def". Nothing is cached here.
     */
    public static String getChannel(Context context) {
        String channel = null;
        if (context != null) {
            channel = (channelReader != null ? channelReader.readChannel(context) : ChannelFetcher.getChannel(context));
        }
        if (TextUtils.isEmpty(channel))
            channel = UNKNOWN_CHANNEL;
        return channel;
    }

    // Memory cache first, then the channel file; otherwise the live channel is written back to the file.
    public static String getCachedChannel(Context context) {
        if (TextUtils.isEmpty(channelCache)) {
            channelCache = readChannelFile(context);
            if (TextUtils.isEmpty(channelCache)) {
                channelCache = getChannel(context);
                // If the first lookup yields nothing, "def" is written to the file, and later runs
                // read "def" back from it instead of asking the channel source again.
                writeChannelFile(context, channelCache);
            }
        }
        return channelCache;
    }

    /**
     * Reads back the String written by writeChannelFile. Returns null when there is no path, the
     * file is missing, or deserialization or the cast fails, since every Throwable is caught and
     * only printed.
     */
    private static String readChannelFile(Context context) {
        String path = ExternalStorage.FilePaths.getFilePath(context, FILE_CHANNEL);
        if (TextUtils.isEmpty(path))
            return null;
        InputStream in = null;
        String channel = null;
        try {
            in = new FileInputStream(path);
            ObjectInputStream ois = new ObjectInputStream(in);
            channel = (String) ois.readObject();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (in != null) try {
                in.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return channel;
    }

    /**
     * Pluggable source that getChannel consults in place of ChannelFetcher whenever channelReader
     * is non-null.
     */
    public interface ChannelReader {
        String readChannel(Context context);
    }
}
