/*
 * AES-CBC helpers for byte-to-byte encryption and decryption with PKCS5 padding, a no-padding
 * variant that turns decrypted bytes into a String, and a process-wide key read once through a
 * Context. decryptChunksToString joins byte chunks, digests them into an AES key and passes that
 * key to decryptToString. loadKey decodes four class-and-member names, resolves them by reflection
 * and chains the calls from the Context down to a byte array kept in cachedKey. init must run
 * before getCachedKey. Crypto and reflection failures are logged through Logger and returned as
 * null, not thrown.
 */
package com.netease.mkey.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.widget.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	/**
	 * Parameter types for the second reflective lookup in loadKey, which takes a (String, int)
	 * pair.
	 */
	private static final Class<?> INT_TYPE = Integer.TYPE;
	/**
	 * Shared by every caller in the process; stays null until a loadKey call completes its whole
	 * reflective chain.
	 */
	private static byte[] cachedKey;
	private static final Class<?> STRING_TYPE = String.class;

	public static byte[] decryptAes(byte paramArrayOfByte1[],
			byte paramArrayOfByte2[]) {
		return decryptAesCbc(paramArrayOfByte1, paramArrayOfByte2, null);
	}

	/**
	 * The key must be 16, 24 or 32 bytes and the data a multiple of 16 with valid padding.
	 * Otherwise the exception is logged and null comes back.
	 */
	public static byte[] decryptAesCbc(byte paramArrayOfByte1[],
			byte paramArrayOfByte2[], byte paramArrayOfByte3[]) {
		SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte1,
				"AES");
		if (paramArrayOfByte3 == null) {
			// A null IV becomes 16 zero bytes, so data encrypted without an IV must also be
			// decrypted without one.
			paramArrayOfByte3 = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0 };
		}
		IvParameterSpec localIvParameterSpec = new IvParameterSpec(
				paramArrayOfByte3);
		try {
			Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Mode 2 is Cipher.DECRYPT_MODE.
			localCipher.init(2, localSecretKeySpec, localIvParameterSpec);
			byte[] arrayOfByte1 = localCipher.doFinal(paramArrayOfByte2);
			return arrayOfByte1;
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			Logger.logException(localNoSuchAlgorithmException);
		} catch (NoSuchPaddingException localNoSuchPaddingException) {
			Logger.logException(localNoSuchPaddingException);
		} catch (InvalidKeyException localInvalidKeyException) {
			Logger.logException(localInvalidKeyException);
		} catch (IllegalBlockSizeException localIllegalBlockSizeException) {
			Logger.logException(localIllegalBlockSizeException);
		} catch (BadPaddingException localBadPaddingException) {
			Logger.logException(localBadPaddingException);
		} catch (InvalidAlgorithmParameterException localInvalidAlgorithmParameterException) {
			Logger.logException(localInvalidAlgorithmParameterException);
		}
		// Reached only after one of the caught exceptions.
		return null;
	}

	public static byte[] encryptAes(byte paramArrayOfByte1[],
			byte paramArrayOfByte2[]) {
		return encryptAesCbc(paramArrayOfByte1, paramArrayOfByte2, null);
	}

	/**
	 * PKCS5 always adds 1 to 16 bytes, so the output is the next multiple of 16 above the input:
	 * 20 bytes give 32, and 32 bytes give 48.
	 */
	@SuppressLint("TrulyRandom")
	public static byte[] encryptAesCbc(byte paramArrayOfByte1[],
			byte paramArrayOfByte2[], byte paramArrayOfByte3[]) {
		SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte1,
				"AES");
		if (paramArrayOfByte3 == null) {
			paramArrayOfByte3 = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0 };
		}
		IvParameterSpec localIvParameterSpec = new IvParameterSpec(
				paramArrayOfByte3);
		try {
			Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Mode 1 is Cipher.ENCRYPT_MODE.
			localCipher.init(1, localSecretKeySpec, localIvParameterSpec);
			byte[] arrayOfByte1 = localCipher.doFinal(paramArrayOfByte2);
			return arrayOfByte1;
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			Logger.logException(localNoSuchAlgorithmException);
		} catch (NoSuchPaddingException localNoSuchPaddingException) {
			Logger.logException(localNoSuchPaddingException);
		} catch (InvalidKeyException localInvalidKeyException) {
			Logger.logException(localInvalidKeyException);
		} catch (IllegalBlockSizeException localIllegalBlockSizeException) {
			Logger.logException(localIllegalBlockSizeException);
		} catch (BadPaddingException localBadPaddingException) {
			Logger.logException(localBadPaddingException);
		} catch (InvalidAlgorithmParameterException localInvalidAlgorithmParameterException) {
			Logger.logException(localInvalidAlgorithmParameterException);
		}
		return null;
	}

	/**
	 * Padding is NoPadding, so the data length must be a multiple of 16, or the call logs
	 * IllegalBlockSizeException and returns null.
	 */
	public static String decryptToString(byte[] key, byte[] data, byte[] iv) {
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		if (iv == null) {
			iv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		}
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			result = cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			Logger.logException(e);
		} catch (NoSuchPaddingException e) {
			Logger.logException(e);
		} catch (InvalidKeyException e) {
			Logger.logException(e);
		} catch (IllegalBlockSizeException e) {
			Logger.logException(e);
		} catch (BadPaddingException e) {
			Logger.logException(e);
		} catch (InvalidAlgorithmParameterException e) {
			Logger.logException(e);
		}
		if (result == null)
			return null;

		// The last plaintext byte gives the start offset, and the text runs up to but not
		// including that last byte. For 32 decrypted bytes ending in 5, the String is built from
		// indexes 5 to 30 (26 bytes) in the platform default charset.
		int i = result[result.length - 1];
		return new String(result, i, result.length - i - 1);
	}

	/**
	 * Chunk order matters, because the key is the digest of the chunks written back to back in
	 * array order.
	 */
	public static final String decryptChunksToString(byte[][] chunks,
			byte[] encryptedMessage, byte[] iv) {
		byte[] key;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			for (byte[] chunk : chunks) {
				output.write(chunk);
			}
			output.flush();
			key = CommonUtils.md5DigestOfBytes(output.toByteArray());
		} catch (IOException e) {
			Logger.logException(e);
			return null;
		}
		return CryptoUtils.decryptToString(key, encryptedMessage, iv);
	}

	/**
	 * Splits at the last dot, so "a.b.C.m" gives {"a.b.C", "m"}. A name without a dot makes
	 * substring throw.
	 */
	public static String[] splitClassName(String className) {
		String[] result = new String[2];
		int i = className.lastIndexOf('.');
		result[0] = className.substring(0, i);
		result[1] = className.substring(i + 1);
		return result;
	}

	/**
	 * Logs and returns null when the class is absent, rather than throwing.
	 */
	public static Class<?> loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			Logger.logException(e);
			return null;
		}
	}

	/**
	 * Any lookup failure surfaces to the caller as an Exception. loadKey catches it.
	 */
	public static Method findMethod(String className, String methodName,
			Class<?>[] parameterTypes) throws Exception {
		Class<?> clz = loadClass(className);
		return clz.getMethod(methodName, parameterTypes);
	}

	/**
	 * Returns a copy so callers can't alter the shared key. It needs a successful init first,
	 * because cachedKey is null until then.
	 */
	public static byte[] getCachedKey() {
		return cachedKey.clone();
	}

	// Class and member names are stored XOR-encoded and resolved via reflection.
	private static byte[] loadKey(Context context) {
		// Once set, the same array is returned on every later call, and the reflective chain never
		// runs again.
		if (cachedKey != null) {
			return cachedKey;
		}
		// Rows 0, 1 and 3 each name a class plus a method, and row 2 names a class plus a field.
		final byte[][] encoded = { { -92, -85, -95, -73, -86, -84, -95, -21,
				-90, -86, -85, -79, -96, -85, -79, -21, -122, -86, -85, -79,
				-96, -67, -79, -110, -73, -92, -75, -75, -96, -73, -21, -94,
				-96, -79, -107, -92, -90, -82, -92, -94, -96, -120, -92, -85,
				-92, -94, -96, -73 },
				{ -92, -85, -95, -73, -86, -84, -95, -21, -90, -86, -85, -79,
						-96, -85, -79, -21, -75, -88, -21, -107, -92, -90, -82,
						-92, -94, -96, -120, -92, -85, -92, -94, -96, -73, -21,
						-94, -96, -79, -107, -92, -90, -82, -92, -94, -96, -116,
						-85, -93, -86 },
				{ -92, -85, -95, -73, -86, -84, -95, -21, -90, -86, -85, -79,
						-96, -85, -79, -21, -75, -88, -21, -107, -92, -90, -82,
						-92, -94, -96, -116, -85, -93, -86, -21, -74, -84, -94,
						-85, -92, -79, -80, -73, -96, -74 },
				{ -92, -85, -95, -73, -86, -84, -95, -21, -90, -86, -85, -79,
						-96, -85, -79, -21, -75, -88, -21, -106, -84, -94, -85,
						-92, -79, -80, -73, -96, -21, -79, -86, -121, -68, -79,
						-96, -124, -73, -73, -92, -68 } };
		String[][] classNames = new String[4][];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < encoded[i].length; j++) {
				// Decoding happens in place on this local table, which is rebuilt on each call, so
				// a retry after a failure decodes fresh bytes.
				encoded[i][j] ^= 0xc5;
			}
			classNames[i] = splitClassName(new String(encoded[i]));
		}
		try {
			Method firstMethod = findMethod(classNames[0][0], classNames[0][1],
					null);
			// The chain is as follows: a no-argument method invoked on the Context, then a
			// (String, int) method on its result, then a field read from that, then a no-argument
			// method on the field's first array element.
			Object firstResult = firstMethod.invoke(context);
			Method secondMethod = findMethod(classNames[1][0],
					classNames[1][1], new Class[] { STRING_TYPE, INT_TYPE });
			// Takes AppConfig2.packageName and the literal 64 as its two arguments.
			Object secondResult = secondMethod.invoke(firstResult,
					AppConfig2.packageName, 64);
			Class<?> clz = Class.forName(classNames[2][0]);
			Object fieldValue = clz.getField(classNames[2][1]).get(secondResult);
			Method lastMethod = findMethod(classNames[3][0], classNames[3][1],
					null);
			cachedKey = (byte[]) lastMethod
					.invoke(Array.get(fieldValue, 0));
		} catch (Exception e) {
			// On any failure cachedKey keeps its old value, normally null, so a later call tries
			// again.
			Logger.logException(e);
		}
		return cachedKey;
	}

	public static void init(Context context) {
		loadKey(context);
	}
}
