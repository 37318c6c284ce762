package in.my365.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The app's folders and files: on external storage when it is mounted, else in the app's own
 * files folder.
 */
public final class AppStorage {

	private static File root = null;

	public AppStorage(Context context) {
		File dir = isExternalStorageReady() ? context.getExternalFilesDir(null) : null;
		root = (dir != null) ? dir : context.getFilesDir();
	}

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStorageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The path of the named folder, created when missing and ending in "/"; "" is the root. Null
	 * before the root is known or when the folder cannot be made.
	 */
	public static String getDirPath(String sub) {
		if (root == null) {
			return null;
		}
		File dir = (sub == null || sub.length() == 0) ? root : new File(root, sub);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir.getPath() + "/";
	}

	public static File getFile(String sub, String name) {
		String dir = getDirPath(sub);
		return (dir == null) ? null : new File(dir, name);
	}

	public static long getFreeSpace() {
		return (root == null) ? 0 : root.getUsableSpace();
	}

	/**
	 * Writes the bitmap as a JPEG into the diary folder and adds it to the media store, taken at
	 * the given time. The returned Uri's DATA column is the file's path.
	 */
	public static Uri insertPhoto(ContentResolver cr, long dateTaken, String title, Bitmap bitmap) throws Exception {
		File file = getFile("diary", dateTaken + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * The photos taken today, as [yyyy-MM-dd, path, path, ...], also written to
	 * search/today_photoPath.dat for the reminder's picker. Null when there are none.
	 */
	public static ArrayList<String> findTodayPhotos(Context context) {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		ArrayList<String> list = new ArrayList<String>();
		list.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		try {
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media.DATE_TAKEN + " >= ?",
					new String[] { String.valueOf(start.getTimeInMillis()) }, null);
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
			if (list.size() == 1) {
				return null;
			}
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile("search", "today_photoPath.dat")));
			out.writeObject(list);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
}
