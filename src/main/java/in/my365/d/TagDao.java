package in.my365.d;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import in.my365.util.DateFormatter;

public final class TagDao
        extends BaseDao
{
    private static TagDao instance;
    private List tags;

    public static TagDao getInstance()
    {
        return instance;
    }

    public TagDao()
    {
        this.tags = new ArrayList();
    }

    static
    {
        TagDao.instance = new TagDao();
    }

    /**
     * Returns null, not an empty list, for a null or empty cursor. Column indexes follow the
     * select order; the eighth column, _created, is not read.
     */
    private static List readTags(final Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
            final ArrayList<Tag> list = new ArrayList<Tag>();
            do {
                final Tag tag = new Tag();
                tag.setId(BaseDao.getInteger(cursor, 0));
                tag.setType(BaseDao.getString(cursor, 1));
                tag.setName(BaseDao.getString(cursor, 2));
                tag.setThumbnail(BaseDao.getString(cursor, 3));
                tag.setEnabled(BaseDao.getBoolean(cursor, 4));
                tag.setDescription(BaseDao.getString(cursor, 5));
                tag.setCreated(BaseDao.getString(cursor, 6));
                list.add(tag);
            } while (cursor.moveToNext());
            return list;
        }
        return null;
    }

    public final List getTags() {
        return this.tags;
    }

    public final List queryTag(final int tagId) {
        if (tagId > 0) {
            // A limit of Integer.MAX_VALUE places no practical bound on rows. The cursor is closed
            // before returning.
            final Cursor cursor = this.database.rawQuery("select tag.id, tag.type, tag.name, tag.thumbnail, tag.enabled, tag.description, tag.created, tag._created from tag where tag.id = ? order by created desc limit ?", new String[] { BaseDao.intToString(tagId), BaseDao.intToString(Integer.MAX_VALUE) });
            final List tags = TagDao.readTags(cursor);
            cursor.close();
            if (tags != null) {
                return tags;
            }
        }
        return null;
    }

    public final void queryTagAsync(final int tagId, final ResultCallback resultCallback) {
        if (tagId > 0) {
            // The query runs on the calling thread. No callback is made for ids that are not
            // positive or when no rows match.
            final Cursor cursor = this.database.rawQuery("select tag.id, tag.type, tag.name, tag.thumbnail, tag.enabled, tag.description, tag.created, tag._created from tag where tag.id = ? order by created desc limit ?", new String[] { BaseDao.intToString(tagId), BaseDao.intToString(Integer.MAX_VALUE) });
            final List tags = TagDao.readTags(cursor);
            cursor.close();
            if (tags != null) {
                notifySuccess(resultCallback, tags);
            }
        }
    }

    public final void saveTags(final List list) {
        if (list != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TagDao.this.database.beginTransaction();
                    for (final Tag tag : (List<Tag>) list) {
                        // SQLite "replace" deletes any row that conflicts on a unique key before
                        // inserting. _created takes the local time at write.
                        TagDao.this.database.execSQL("replace into tag (id, type, name, thumbnail, enabled, description, created, _created) values (?, ?, ?, ?, ?, ?, ?, datetime('now', 'localtime'))", new String[] { BaseDao.intToString(tag.getId()), tag.getType(), tag.getName(), tag.getThumbnail(), BaseDao.booleanToString(tag.isEnabled()), tag.getDescription(), DateFormatter.formatDateGmt9("yyyy-MM-dd HH:mm:ss",tag.getCreated()) });
                    }
                    // Without this call, endTransaction rolls back every row written in the loop.
                    TagDao.this.database.setTransactionSuccessful();
                    TagDao.this.database.endTransaction();
                }
            }).start();
        }
    }

    /**
     * Adds an int to the same live list that getTags returns.
     */
    public final void addTagId(final int tagId) {
        this.tags.add(tagId);
    }
}
