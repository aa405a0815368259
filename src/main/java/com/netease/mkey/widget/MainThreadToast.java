/*
 * Shows toasts from any thread by posting their creation and display to the main looper through
 * one shared handler; failures are logged, not thrown.
 */
package com.netease.mkey.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class MainThreadToast
{
	private static Handler mainHandler;

	private static Handler getMainHandler(Context context)
	{
		// Made once and reused, since the main looper is the same for every context in the
		// process, so the first caller's context is enough.
		if (mainHandler == null)
		{
			mainHandler = new Handler(context.getMainLooper());
		}
		return mainHandler;
	}

	public static void show(final Context context, final String message)
	{
		showWithDuration(context, message, Toast.LENGTH_SHORT);
	}

	public static void showWithDuration(final Context context, final String message,
	    final int duration)
	{
		try
		{
			getMainHandler(context).post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						ToastHelper.makeToast(context, message, duration).show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
