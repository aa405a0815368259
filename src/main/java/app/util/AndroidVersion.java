/*
 * Returns the device's Android release string from Build.VERSION.RELEASE.
 */
package app.util;

public final class AndroidVersion
{
	public static String getReleaseVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

}
