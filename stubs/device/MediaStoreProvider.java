// Stand-in for the device's media store (MediaStore.Images): picture rows kept in memory, each naming its file.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Rows sit in one in-memory SQLite table made in onCreate and last only as long as this provider;
 * a Uri ending in a numeric id narrows query, update, delete and openFile to that row, and
 * openFile opens the file its _data names.
 */
public final class MediaStoreProvider extends ContentProvider {

    private static final List<String> COLUMNS = Arrays.asList("_id", "_data", "title", "_display_name", "description",
            "mime_type", "datetaken", "date_added", "date_modified", "is_pending", "orientation", "width", "height");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT,"
                + " description TEXT, mime_type TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " is_pending INTEGER DEFAULT 0, orientation INTEGER DEFAULT 0, width INTEGER, height INTEGER)");
        return true;
    }

    /** The selection, narrowed to the row that the Uri names when it ends in an id. */
    private static String where(Uri uri, String selection) {
        if (id(uri) == null) {
            return selection;
        }
        return "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    /** The selection's arguments, after the Uri's id when it ends in one. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        String id = id(uri);
        if (id == null) {
            return selectionArgs;
        }
        String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        all[0] = id;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        }
        return all;
    }

    private static String id(Uri uri) {
        String id = uri.getLastPathSegment();
        return id != null && id.matches("\\d+") ? id : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    /** A row without a file gets a new one among the device's pictures. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (COLUMNS.contains(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        if (row.get("_data") == null) {
            File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Unlike the device's media store, which keeps new pictures in shared storage, this
            // path is in the app's own external Pictures folder.
            row.put("_data", new File(dir, System.currentTimeMillis() + "_" + Math.abs(System.nanoTime() % 1000) + ".jpg").getPath());
        }
        if (row.get("datetaken") == null) {
            row.put("datetaken", System.currentTimeMillis());
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (COLUMNS.contains(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        return row.size() == 0 ? 0 : db.update("images", row, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
