package in.my365.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloaded images by URL: the recent ones in memory, every one also as a file in the "image"
 * folder, whose names loadDiskNames reads at start.
 */
public final class ImageCache {

	/** Storage space that must stay free before photos are written to external storage. */
	public static long minFreeSpace = 10L * 1024 * 1024;

	/** Counted by entries, since callers may recycle a cached bitmap and change its byte size. */
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(32);

	private static final Set<String> diskNames = Collections.synchronizedSet(new HashSet<String>());

	public static void loadDiskNames() {
		String dir = AppStorage.getDirPath("image");
		String[] names = (dir == null) ? null : new File(dir).list();
		if (names != null) {
			Collections.addAll(diskNames, names);
		}
	}

	/** The cached image, or null; a recycled one is read again from its file. */
	public static Bitmap getBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = memory.get(url);
		if (bitmap != null && bitmap.isRecycled()) {
			memory.remove(url);
			bitmap = null;
		}
		if (bitmap == null && diskNames.contains(fileName(url))) {
			File file = AppStorage.getFile("image", fileName(url));
			bitmap = (file == null) ? null : BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				memory.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public static void putBitmap(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}
		memory.put(url, bitmap);
		File file = AppStorage.getFile("image", fileName(url));
		if (file == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			diskNames.add(file.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String fileName(String url) {
		return Integer.toHexString(url.hashCode()) + ".png";
	}
}
