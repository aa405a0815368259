/*
 * Turns image loader results into bitmaps for a BitmapCallback instead of drawing them on the
 * view.
 */
package app.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

class ResourceCallback extends ImageLoader.ImageLoadCallback {
	final ImageLoader loader;
	final int val$width;
	final int val$height;
	final ImageLoader.BitmapCallback val$callback;

	ResourceCallback(ImageLoader loader, int width, int height,
			ImageLoader.BitmapCallback callback) {
		// ImageLoadCallback is an inner class, so its constructor needs the enclosing loader,
		// passed here through loader.super().
		loader.super();
		this.loader = loader;
		val$width = width;
		val$height = height;
		val$callback = callback;
	}

	@Override
	public void hideView(ImageView view, Object payload) {
	}
	
	@Override
	public void showResource(ImageView view, int resource, Object payload) {
		Bitmap orig = BitmapFactory.decodeResource(loader.context
				.getResources(), resource);
		// A zero size delivers nothing. A resource with fewer pixels than the target area, say
		// 50x50 for 100x100, is passed on as is, and larger ones are stretched to exactly the
		// target without keeping the ratio.
		if (val$width == 0 || val$height == 0) {
			return;
		} else if (orig.getWidth() * orig.getHeight() < val$width
				* val$height) {
			val$callback.onBitmapReady(orig);
		} else {
			Bitmap scaled = Bitmap.createScaledBitmap(orig, val$width,
					val$height, true);
			val$callback.onBitmapReady(scaled);
		}
	}

	@Override
	public void drawBitmap(ImageView view, Bitmap bitmap, Object payload) {
		val$callback.onBitmapReady(bitmap);
	}
}
