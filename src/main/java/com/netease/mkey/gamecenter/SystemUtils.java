/*
 * Static helpers that close a Closeable and log any IOException, read an installed package's
 * version code (-1 if not installed), read total memory from /proc/meminfo, and test whether the
 * active network is Wi-Fi.
 */
package com.netease.mkey.gamecenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.image2.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils {
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}

		try {
			closeable.close();
		} catch (IOException e) {
			Logger.logError(e);
		}
	}

	public static int getVersionCode(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		int versionCode = -1;

		try {
			PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
			versionCode = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return versionCode;
		}

		return versionCode;
	}

	public static Long getTotalMemory() {
		RandomAccessFile reader = null;
		String load = null;
		long totalMemory = 0;
		try {
			// Only the first line is read. The last run of digits found on it is taken and
			// multiplied by 1000, e.g. "MemTotal: 2048000 kB" gives 2048000000.
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
			Pattern p = Pattern.compile("(\\d+)");
			Matcher m = p.matcher(load);
			String value = "";
			while (m.find()) {
				value = m.group(1);
			}
			reader.close();

			// A line with no digits leaves value empty. parseLong then throws, and the method
			// returns null.
			totalMemory = Long.parseLong(value) * 1000;
		} catch (IOException e) {
			Logger.logError(e);
			return null;
		} catch (NumberFormatException e) {
			Logger.logError(e);
			return null;
		} finally {
			// The reader was already closed on success. closeQuietly also covers the failure
			// paths.
			closeQuietly(reader);
		}

		return totalMemory;
	}

	public static boolean isWifiConnected(Context ctx) {
		try {
			//获取手机所有连接管理对象
            ConnectivityManager manager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取NetworkInfo对象
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
            	return false;
            }
            
            // Only TYPE_WIFI counts. Any other type, no active network, or any thrown error gives
            // false.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) return true;
        } catch (Throwable e) {
        	e.printStackTrace();
        }
        
        return false;

	}
}
