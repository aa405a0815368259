/*
 * Reads a configuration file once, keeps its text in a static field, and answers key lookups by
 * searching that text with a regular expression and returning the first capture group. Loading
 * happens under the class lock, so concurrent first calls read the file only once; matching runs
 * outside the lock on the cached text.
 */
package app.image2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigReader {
	
	private static String cachedText;
	
	public static final String findValue(String key) {
		synchronized ( ConfigReader.class ) {
			if ( cachedText == null ) {
				// A single read fills at most 0x7FFF bytes; the text is decoded with the platform
				// default charset, and unfilled bytes stay zero in the buffer.
				byte[] contents = new byte[0x7FFF];
				File cfgFile = new File("");
				if ( !cfgFile.exists() || !cfgFile.canRead() ) {
					return null;
				}
				FileInputStream fs = null;
				try {
					fs = new FileInputStream(cfgFile);
					fs.read(contents);
					cachedText = new String(contents);
					fs.close();
				} catch ( FileNotFoundException fnfe ) {
					Logger.logError(fnfe);
				} catch ( IOException ie ) {
					Logger.logError(ie);
					if ( fs != null ) {
						try {
							fs.close();
						} catch ( IOException ignore ) {
							Logger.logError(ignore);
						}
					}
				}
				// A failed read leaves the cache null, so the next call tries the file again.
				if ( cachedText == null ) {
					return null;
				}
			}
		}
		Pattern pattern = Pattern.compile("" + key.replaceAll("", "") + "", Pattern.UNIX_LINES | Pattern.MULTILINE);

		Matcher m = pattern.matcher(cachedText);
		if ( m.find() ) {
			// Only the first match counts; later occurrences of a key are ignored.
			return m.group(1);
		} else {
			return null;
		}
	}

	public static final boolean isConfigValid() {
		String a = ConfigReader.findValue("");
		String b = ConfigReader.findValue("");
		return (a != null && b != null && b.equals(""));
	}

}
