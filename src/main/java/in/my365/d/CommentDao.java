/*
 * Keeps a local SQLite cache of diary comments in step with the API. fetchComments reads a diary's
 * cached comments on a worker thread. When isListStale reports them stale, it posts them as an
 * interim result and asks the API; the answer is parsed into Comment objects, saved on another
 * thread with their authors, and posted as the final result through a Handler bound to the calling
 * thread. postComment and deleteRemoteComment call the API directly. On success they adjust the
 * cached diary's comment count, which isListStale compares the cached list against.
 */
package in.my365.d;

import android.database.Cursor;
import android.os.Handler;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;
import in.my365.network.ApiHelper;
import in.my365.util.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class CommentDao extends BaseDao {

  /**
   * Singleton instance.
   */
  private static CommentDao instance = new CommentDao();

  /**
   * Returns null, not an empty list, when the cursor has no rows; otherwise it returns one Comment
   * per row, in cursor order.
   */
  private static List readList(Cursor cursor) {
    List comments = null;

    // loop through records
    if (cursor.getCount() != 0 && cursor.moveToFirst()) {
      comments = new ArrayList();
      do {
        // deserialize & add to list
        comments.add(readComment(cursor));

      } while (cursor.moveToNext());
    }

    return comments;
  }

  /**
   * Singleton method.
   */
  public static CommentDao getInstance() {
    return instance;
  }

  /**
   * Columns 0 to 4 are the comment row. The joined queries add the author's user columns at 5 to
   * 17, which are read only when the cursor has more than five columns.
   */
  private static Comment readComment(Cursor cursor) {
    Comment comment = new Comment();
    comment.setId(getId(cursor));
    comment.setUserId(getInteger(cursor, 1).intValue());
    // diary_id is read as an Integer and widened to the comment's long field.
    comment.setDiaryId(getInteger(cursor, 2).intValue());
    comment.setText(getString(cursor, 3));
    comment.setCreated(getString(cursor, 4));

    if (cursor.getColumnCount() > 5) {
      // Column 9 (follow) maps to following and column 11 (request) maps to requestSent; the rest
      // follow the select order.
      comment.getAuthor().setId(getInteger(cursor, 5));
      comment.getAuthor().setScreenName(getString(cursor, 6));
      comment.getAuthor().setThumbnail(getString(cursor, 7));
      comment.getAuthor().setPublicAccount(getBoolean(cursor, 8));
      comment.getAuthor().setFollowing(getBoolean(cursor, 9));
      comment.getAuthor().setBlocked(getBoolean(cursor, 10));
      comment.getAuthor().setRequestSent(getBoolean(cursor, 11));
      comment.getAuthor().setDiaryCount(getInteger(cursor, 12));
      comment.getAuthor().setFollowingCount(getInteger(cursor, 13));
      comment.getAuthor().setFollowerCount(getInteger(cursor, 14));
      comment.getAuthor().setDescription(getString(cursor, 15));
      comment.getAuthor().setUrl(getString(cursor, 16));
      comment.getAuthor().setLocalCreatedFromString(getString(cursor, 17));
    }
    
    return comment;
  }

  public final Comment getComment(long id) {
    String[] params = new String[]{longToString(id)};

    // Uses the same 18-column join as queryComments, limited to the one comment with this server
    // id; the result is null when that comment is not cached.
    String sql = "select comment.id, comment.user_id, comment.diary_id, comment.text, comment.created,"
        + " user.id, user.screen_name, user.thumbnail" + ", user.public, user.follow, user.block"
        + ", user.request, user.diary_count, user.following_count"
        + ", user.follower_count, user.description, user.url, user._created"
        + " from comment left join user on comment.user_id = user.id" + " where comment.id = ?"
        + " limit 1";

    // execute query
    Cursor cursor = database.rawQuery(sql, params);
    Comment comment = null;

    // read first record
    if (cursor.getCount() != 0 && cursor.moveToFirst()) {
      // deserialize
      comment = readComment(cursor);
    }

    // close cursor
    cursor.close();

    return comment;
  }

  public final List queryComments(long diaryId, int number, boolean ascending) {
    // The row limit is bound as a string parameter after the diary id; getComments passes
    // Integer.MAX_VALUE to take every row.
    String[] params = new String[]{longToString(diaryId), intToString(number)};

    // Rows are ordered by comment creation time, ascending or descending as asked, before the
    // limit applies.
    String sql = "select comment.id, comment.user_id, comment.diary_id, comment.text, comment.created,"
        + " user.id, user.screen_name, user.thumbnail" + ", user.public, user.follow, user.block"
        + ", user.request, user.diary_count, user.following_count"
        + ", user.follower_count, user.description, user.url, user._created"
        + " from comment left join user on comment.user_id = user.id"
        + " where comment.diary_id = ?" + " order by created "
        + (ascending ? "asc" : "desc") + " limit ?";

    // execute query
    Cursor cursor = database.rawQuery(sql, params);
    List list = readList(cursor);
    // close cursor
    cursor.close();

    // The result is null when the diary has no cached comments, since readList returns null for an
    // empty cursor.
    return list != null ? list : null;
  }

  public final void deleteAll() {
    // Empties only the local comment table; diary comment counts and users are left as they are.
    database.execSQL("delete from comment");
  }

  public final void fetchComments(final long diaryId, final ResultCallback callback) {
    // new Handler() binds to the calling thread's Looper, so fetchComments must be called from a
    // thread that has one.
    final Handler handler = new Handler();
    final ApiCallback apiCallback = new ApiCallback() {
      public final void onResponse(HashMap response) {
        if (ApiHelper.isError(response)) {
          postError(callback, new ApiException(response), handler);
        } else {
          getApiClient();
          // ApiClient.getResponse takes the comment array from the response; a missing array is
          // reported as a plain Exception.
          ArrayList comments = (ArrayList) ApiClient.getResponse(response);
          if (comments == null) {
            postError(callback, new Exception(), handler);
          } else {
            // load comments
            List list = new ArrayList();
            Iterator iterator = comments.iterator();

            while (iterator.hasNext()) {
              HashMap jsonComment = (HashMap) iterator.next();
              Comment comment = new Comment();
              // Screen name and thumbnail go into the comment's author User, which saving hands to
              // UserDao with the rest of the author.
              comment.setId(Long.valueOf(jsonComment.get("id").toString()));
              comment.setDiaryId((Integer) jsonComment.get("diary_id"));
              comment.setUserId((Integer) jsonComment.get("user_id"));
              comment.setText(jsonComment.get("text").toString());
              comment.setScreenName(jsonComment.get("screen_name").toString());
              comment.setThumbnail(jsonComment.get("thumbnail").toString());
              comment.setCreated(jsonComment.get("created").toString());
              list.add(comment);
            }

            // persist new data
            saveComments(list);

            // post results
            postSuccess(callback, list, handler);
          }
        }
      }
    };

    new Thread(new Runnable() {
      public final void run() {
        // Cached comments are read off the calling thread, oldest first.
        List list = getComments(diaryId);

        // check whether the cached data is stale
        if (isListStale(list)) {
          // A stale cache is posted as an interim result before the API call; the API answer later
          // follows through postSuccess.
          postResult(callback, list, handler);

          getApiClient().getComments(diaryId, apiCallback);
        }  else {
          postSuccess(callback, list, handler);
        }
      }
    }).start();
  }

  public final void postComment(final long diaryId, String text, final ResultCallback callback) {
    // These callbacks call the ResultCallback directly, on whatever thread ApiClient reports on,
    // with no Handler.
    getApiClient().postComment(diaryId, text, new ApiCallback() {
      public final void onError(Throwable e) {
        callback.onError(e);
      }

      public final void onResponse(HashMap response) {
        if (ApiHelper.isError(response)) {
          callback.onError(new ApiException(response));
        } else {
          // increment comment count
          DiaryDao.getInstance().incrementCommentCount(diaryId, 1);
          // The new comment is not written to the local table. With the diary's count raised by
          // one, isListStale then sees fewer cached comments than the count (4 cached against 5),
          // so the next fetchComments goes back to the API.
          callback.onSuccess(null);
        }
      }

      public final void onComplete() {
        callback.onComplete();
      }
    });
  }

  @Override
  protected final boolean needsRefresh(Object obj) {
    // Routes BaseDao's refresh check through isListStale, which calls super.needsRefresh so that
    // it does not recurse.
    return isListStale((List) obj);
  }

  protected final boolean isListStale(List list) {
    // The list is stale when BaseDao's check says so, when nothing is cached, when the diary is
    // not cached, or when the diary counts more comments than are cached. A count of 5 with 3
    // cached is stale; 3 counted with 5 cached is not.
    if (super.needsRefresh(list)) {
      return true;
    }
    if (list.size() == 0) {
      return true;
    }
    // get associated diary
    Diary diary = DiaryDao.getInstance().findById(((Comment) list.get(0)).getDiaryId());
    if (diary == null) {
      return true;
    }
    // compare comment count
    if (diary.getCommentCountValue() > list.size()) {
      return true;
    }

    return false;
  }

  public final List getComments(long diaryId) {
    return queryComments(diaryId, Integer.MAX_VALUE, true);
  }

  public final void deleteRemoteComment(final long id, final ResultCallback callback) {
    getApiClient().deleteComment(id, new ApiCallback() {
      public final void onError(Throwable e) {
        callback.onError(e);
      }

      public final void onResponse(HashMap response) {
        if (ApiHelper.isError(response)) {
          callback.onError(new ApiException(response));
        } else {
          // get comment
          Comment comment = getComment(id);
          if (comment != null) {
            // decrement comment count
            DiaryDao.getInstance().incrementCommentCount(comment.getDiaryId(), -1);
          }

          // remove from db
          removeComment(id);
          callback.onSuccess(null);
        }
      }

      public final void onComplete() {
        callback.onComplete();
      }
    });
  }

  public final void saveComments(final List comments) {
    if (comments != null) {
      // Writes run on a new thread, so the caller returns before rows are stored; fetchComments
      // posts its result without waiting.
      new Thread(new Runnable() {
        public final void run() {
          List users = new ArrayList();

          // All rows go in one transaction. replace into matches on the unique comment id, so a
          // comment already cached is overwritten rather than duplicated.
          database.beginTransaction();
          Iterator iterator = comments.iterator();

          while (iterator.hasNext()) {
            Comment comment = (Comment) iterator.next();

            // created is formatted by formatDateGmt9, while _created records the local time of
            // this write.
            String[] params = new String[]{longToString(comment.getId()),
                intToString(comment.getUserId()), longToString(comment.getDiaryId()),
                comment.getText(), DateFormatter.formatDateGmt9("yyyy-MM-dd HH:mm:ss", comment.getCreated())};

            database
                .execSQL(
                    "replace into comment (id, user_id, diary_id, text, created, _created) values (?, ?, ?, ?, ?, datetime('now', 'localtime'))",
                    params);

            // Authors are collected once per comment, so one author can appear several times, and
            // UserDao saves them after the transaction ends.
            users.add(comment.getAuthor());
          }

          database.setTransactionSuccessful();
          database.endTransaction();

          UserDao.getInstance().saveAll(users);
        }
      }).start();
    }
  }

  public final void removeComment(long id) {
    String[] params = new String[]{longToString(id)};

    // Removes only the local row; diary comment counts are not changed here.
    database.execSQL("delete from comment where id = ?", params);
  }

  public final void removeCommentsOfDiary(long id) {
    String[] params = new String[]{longToString(id)};

    // Deletes every cached comment of the given diary id without touching the diary's comment
    // count.
    database.execSQL("delete from comment where diary_id = ?", params);
  }

}
