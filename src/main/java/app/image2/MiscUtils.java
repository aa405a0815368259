package app.image2;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.format.Time;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class MiscUtils {
	/**
	 * Reads the given asset into bytes.
	 * @param path The asset path.
	 * @return The byte array of the contents, or null if it can't be read.
	 */
	public static byte[] readAsset(Context context, String path) {
		AssetManager assets = context.getAssets();
		try {
			return MiscUtils.readStream(assets.open(path));
		} catch ( IOException ignored ) {
		}
		return null;
	}

	/**
	 * Converts the given bytes into hexadecimal format.
	 * @param ar The bytes to convert.
	 * @return The hexadecimal format of the given bytes.
	 */
	public static String toHex(byte[] ar) {
		StringBuffer result = new StringBuffer();

		/* put out in hexadecimal a byte at a time */
		for (int i=0; i<ar.length; i++) {
			if ( Integer.toHexString(ar[i] & 0xFF ).length() == 1 ) {
				result.append("0");
			}
			result.append(Integer.toHexString( ar[i] & 0xFF ));
		}

		return( result.toString());
	}
	
	/**
	 * @param in The inputstream to convert.
	 * @return The array of bytes.
	 * @throws IOException When there's an underlying problem with reading the stream.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[0x4000];
		int read;
		while ( (read = in.read(buffer, 0, 0x4000)) != -1 ) {
			out.write(buffer, 0, read);
		}
		out.flush();
		return out.toByteArray();
	}
	
	public static byte[] digest(byte[] data) {
		MessageDigest md;
  	try {
	  	md = MessageDigest.getInstance("");
		} catch ( NoSuchAlgorithmException nsae ) {
			return null;
		}
		md.update(data);
		return md.digest();
	}
	
	public static byte[] sha1(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch ( NoSuchAlgorithmException nsae ) {
			return null;
		}
	}
	
	public static byte[] randomBytes(int amount) {
		SecureRandom random = new SecureRandom();
	  byte buff[] = new byte[amount];
	  random.nextBytes(buff);
	  return buff;
	}
	
	public static String formatNow(String formatT) {
		return MiscUtils.formatTime(formatT, null);
	}
	
	public static String formatTime(String formatT, Long time) {
		Time t = new Time();
		t.set(time == null ? System.currentTimeMillis() : time);
		return t.format(formatT);
	}

}
