package in.my365.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Frees bitmaps and detaches images from views; null and already recycled input are ignored.
 */
public final class BitmapRecycler {

	/**
	 * A bitmap or a bitmap drawable is recycled. A view and its children let go of their images;
	 * those bitmaps may be shared through ImageCache, so they are not recycled here. Anything else
	 * is left to the garbage collector.
	 */
	public static void recycle(Object target) {
		if (target instanceof Bitmap) {
			Bitmap bitmap = (Bitmap) target;
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} else if (target instanceof BitmapDrawable) {
			recycle(((BitmapDrawable) target).getBitmap());
		} else if (target instanceof ImageView) {
			((ImageView) target).setImageDrawable(null);
		} else if (target instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) target;
			for (int i = 0; i < group.getChildCount(); i++) {
				recycle(group.getChildAt(i));
			}
		}
	}

	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Decodes the image file at the smallest power-of-two reduction that keeps both sides at least
	 * reqSize; null when it cannot be decoded.
	 */
	public static Bitmap decode(File file, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqSize && options.outHeight / (sample * 2) >= reqSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/** Downloads an image; null when it cannot be fetched or decoded. */
	public static Drawable loadDrawable(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				return (bitmap == null) ? null : new BitmapDrawable(bitmap);
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
