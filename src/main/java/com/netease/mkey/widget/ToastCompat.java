/*
 * On Android 7.0 and 7.1 only, reaches into a Toast's internal handler by reflection and gives it
 * a callback. That callback runs the handler's own handleMessage inside a catch, so a throw while
 * handling a toast message is logged rather than crashing. Any reflection failure is logged and
 * leaves the toast as it was.
 */
package com.netease.mkey.widget;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastCompat
{
	public static boolean isAffectedAndroidVersion()
	{
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
	}

	public static void applyToastCallback(Toast toast)
	{
		if (isAffectedAndroidVersion())
		{
			try
			{
				//noinspection JavaReflectionMemberAccess
				Field mTNField = Toast.class.getDeclaredField("mTN");
				mTNField.setAccessible(true);
				Object mTN = mTNField.get(toast);

				if (mTN != null)
				{
					Field mHandlerField = Class.forName("android.widget.Toast$TN").getDeclaredField("mHandler");
					mHandlerField.setAccessible(true);
					Object mHandler = mHandlerField.get(mTN);

					if (mHandler != null)
					{
						Field mCallbackField = Handler.class.getDeclaredField("mCallback");
						mCallbackField.setAccessible(true);
						mCallbackField.set(mHandler, new ToastHandlerCallback((Handler) mHandler));
					}
				}
			}
			catch (Throwable t)
			{
				Log.e(ToastCompat.class.getSimpleName(), "handleMessage", t);
			}
		}
	}

	private static class ToastHandlerCallback implements Handler.Callback
	{
		private final Handler target;

		public ToastHandlerCallback(Handler target)
		{
			this.target = target;
		}

		@Override
		public boolean handleMessage(Message msg)
		{
			try
			{
				target.handleMessage(msg);
			}
			catch (Throwable t)
			{
				Log.e(ToastHandlerCallback.class.getSimpleName(), "handleMessage", t);
			}
			// Returning true stops Handler.dispatchMessage from calling handleMessage a second
			// time, so each message is handled once, inside the catch.
			return true;
		}
	}
}
