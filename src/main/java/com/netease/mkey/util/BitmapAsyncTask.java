/*
 * Base AsyncTask that builds a Bitmap in the background, with no parameters and no progress
 * values.
 */
package com.netease.mkey.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

abstract class BitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {
	@Override
	protected abstract Bitmap doInBackground(Void... params);
}
