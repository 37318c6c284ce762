/*
 * Creates the local SQLite cache: onCreate builds the diary, user, tag, like and comment tables,
 * each keyed by an autoincrement _id, with the server's id held unique and not null.
 */
package in.my365.d;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.my365.util.AppStorage;

/**
 * The cache database lives in the app storage's "db" folder, where MainActivity.onStop measures
 * it; at version 1, onUpgrade does nothing.
 */
public final class DiaryDbHelper extends SQLiteOpenHelper {

  public DiaryDbHelper(Context context) {
    // The file name is appended to getDirPath's result with no separator added; the schema version
    // is 1.
    super(context, AppStorage.getDirPath("db") + "my365.db", null, 1);
  }

  public final void onCreate(SQLiteDatabase db) {
    // The unique (user_id, date) pair allows one diary per user per day, matching the
    // one-slot-per-day month lists CalendarCache builds.
    db.execSQL("create table diary ("
        + "_id integer primary key autoincrement, id int unique not null, "
        + "user_id int, date date, photo varchar(255), thumbnail varchar(255), "
        + "text varchar(20),"
        + "like boolean, like_count int, comment_count int, footprint boolean, footprint_count int, "
        + "language varchar(8), tag_id int, "
        + "created datetime, _created datetime, "
        + "constraint key1 unique (user_id, date) )");
    
    db.execSQL("create table user ("
        + "_id integer primary key autoincrement, id int unique not null, "
        + "screen_name varchar(15), thumbnail varchar(64),"
        + "public boolean, follow boolean, block boolean, request boolean, requested boolean, "
        + "official boolean, premium boolean, diary_count int,"
        + "following_count int, follower_count int, description varchar(160), "
        + "url varchar(255), _created datetime)");

    db.execSQL("create table tag ("
        + "_id integer primary key autoincrement, id int unique not null, "
        + "type varchar(32), name varchar(16), thumbnail varchar(255), enabled boolean, "
        + "description varchar(255), created datetime, _created datetime)");

    // The unique (diary_id, user_id) pair lets each user like a diary only once.
    db.execSQL("create table like ("
        + "_id integer primary key autoincrement, diary_id int, user_id int, created datetime, "
        + "_created datetime, constraint key1 unique (diary_id, user_id))");

    // The unique comment id is the column that CommentDao.saveComments's replace into matches on.
    db.execSQL("create table comment ("
        + "_id integer primary key autoincrement, id long unique not null, user_id int, "
        + "diary_id int, text varchar(100), " + "created datetime, _created datetime)");
  }

  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
