/*
 * Keeps diary likes in the local like table and reads each like joined with its liker from the
 * user table. loadByDiaryId reads locally on a worker thread. When the list is stale, it posts the
 * cached likes through onResult and then fetches from the server. The server rows are written by
 * saveAll and delivered through onSuccess. like and unlike call the server first and update the
 * local row and the diary's like count only on success.
 */
package in.my365.d;

import android.database.Cursor;
import android.os.Handler;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;
import in.my365.network.ApiHelper;
import in.my365.util.DateFormatter;
import in.my365.util.UserSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents user likes, or likers for a particular diary
 *
 * Each like is read together with its user,
 * and the users are saved into the FriendListCache
 */
public final class LikeDao extends BaseDao {

	/**
	 * Singleton instance
	 */
	private static LikeDao instance = new LikeDao();


	public static LikeDao getInstance() {
		return instance;
	}


	/**
	 * Integer.MAX_VALUE acts as no limit.
	 */
	public final List findByDiaryId(long diaryId) {
		return findByDiaryIdWithLimit(diaryId, Integer.MAX_VALUE);
	}

    public final List findByDiaryIdWithLimit(long diaryId, int limit) {
        List likes = null;

        // The left join keeps likes whose user row is absent; the column order here must match the
        // indexes read below.
        String sql = "select like.diary_id, like.user_id, like.created, user.id, user.screen_name, "
                   + "user.thumbnail, user.public, user.follow, user.block, user.request, user.diary_count, "
                   + "user.following_count, user.follower_count, user.description, user.url, user._created "
                   + "from like left join user on like.user_id = user.id "
                   + "where like.diary_id = ? order by created desc limit ?";

        String[] whereArgs = {longToString(Long.valueOf(diaryId)), intToString(limit)};
        Cursor cursor = this.database.rawQuery(sql, whereArgs);

        // No rows gives null, not an empty list; isStale treats null as stale.
        if (cursor.getCount() == 0) {
            likes = null;
        }
        else if (cursor.moveToFirst()) {
            likes = new ArrayList();
            do {
                LikeEntry like = new LikeEntry();
                like.setDiaryId(getId(cursor));
                like.setUserId(getInteger(cursor, 1));
                like.setCreated(getString(cursor, 2));

                if (cursor.getColumnCount() > 3) {
                    // Columns 3 to 15 carry the joined user; for a like with no user row, the
                    // helpers turn these NULLs into null values.
                    like.getUser().setId(getInteger(cursor, 3));
                    like.getUser().setScreenName(getString(cursor, 4));
                    like.getUser().setThumbnail(getString(cursor, 5));

                    like.getUser().setPublicAccount(getBoolean(cursor, 6));
                    like.getUser().setFollowing(getBoolean(cursor, 7));
                    like.getUser().setBlocked(getBoolean(cursor, 8));
                    like.getUser().setRequestSent(getBoolean(cursor, 9));

                    like.getUser().setDiaryCount(getInteger(cursor, 10));
                    like.getUser().setFollowingCount(getInteger(cursor, 11));
                    like.getUser().setFollowerCount(getInteger(cursor, 12));

                    like.getUser().setDescription(getString(cursor, 13));
                    like.getUser().setUrl(getString(cursor, 14));
                    like.getUser().setLocalCreatedFromString(getString(cursor, 15));
                }

                likes.add(like);
            } while (cursor.moveToNext());
        }
        // The cursor is closed on every path, including the empty one.
        cursor.close();

        return likes == null ? null : likes;
    }

	/**
	 * Wipe the table clean!
	 */
	public final void deleteAll() {
		this.database.execSQL("delete from like");
	}

	/**
	 * Ask the server for who liked this diary
	 */
	public final void loadByDiaryId(final long diaryId, final ResultCallback callback) {

		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one. Every callback in this method is posted there.
		final Handler handler = new Handler();

		final ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void onResponse(HashMap response) {
				// The ApiException keeps the response so the caller can read the error message
				// from it.
				if (ApiHelper.isError(response)) {
					postError(callback, new ApiException(response), handler);
				}
				else {
					// keeps the client's context current
					getApiClient();
					// The payload must be a list of maps; a null payload is reported as a plain
					// Exception.
					ArrayList json = (ArrayList) ApiClient.getResponse(response);
					if (json != null) {
						List likes = new ArrayList();
						for (Object like : json) {
							HashMap row = (HashMap) like;

							LikeEntry likeEntry = new LikeEntry();
							// Each row's id becomes the diary id and user_id the liker, while
							// screen_name and thumbnail go into the entry's embedded User.
							likeEntry.setDiaryId((Integer) row.get("id"));
							likeEntry.setUserId((Integer) row.get("user_id"));
							likeEntry.setScreenName(row.get("screen_name").toString());
							likeEntry.setThumbnail(row.get("thumbnail").toString());
							likeEntry.setCreated(row.get("created").toString());

							likes.add(likeEntry);
						}

						// saveAll writes on its own thread, so success can be posted before the
						// rows reach the database.
						saveAll(likes);
						postSuccess(callback, likes, handler);
					}
					else {
						postError(callback, new Exception(), handler);
					}

				}
			}
		};

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List likes = findByDiaryId(diaryId);
				// With fresh local data the callback gets onSuccess then onComplete, and no
				// request is made.
				if (!isStale(likes)) {
					postSuccess(callback, likes, handler);
				}
				else {
					// The cached likes, if any, are shown first through onResult; the server
					// response later brings onSuccess and onComplete.
					postResult(callback, likes, handler);
					getApiClient().getLikes(diaryId, apiCallback);
				}
			}
		});
		thread.start();
	}

	/**
	 * Save a single like instance into the database
	 */
	public final void save(LikeEntry like) {
		// A null like is ignored.
		if (like != null) {

			// starts a transaction for the next series of queries
			this.database.beginTransaction();

			// _created stamps the local write time from SQLite's datetime('now', 'localtime').
			String sql = "replace into like "
				       + "(diary_id, user_id, created, _created) "
				       + "values (?, ?, ?, datetime('now', 'localtime'))";
			String[] whereArgs = {longToString(like.getDiaryId()),
								  intToString(like.getUserId()),
								  DateFormatter.formatDateGmt9("yyyy-MM-dd HH:mm:ss", like.getCreated())};
			this.database.execSQL(sql, whereArgs);

			// The embedded user is written through UserDao before the transaction is marked
			// successful.
			UserDao.getInstance().saveUser(like.getUser(), false);

			// marks the transaction as successful (not an error is all it represents)
			this.database.setTransactionSuccessful();

			// ends the transaction
			this.database.endTransaction();
		}
	}

    @Override
    protected final boolean needsRefresh(Object object) {
        return isStale((List) object);
    }

    /**
     * The likes are stale when missing, empty, or fewer than
     * the like count of their diary
     */
	protected final boolean isStale(List likes) {
		// The list's first entry decides the diary, so the list is expected to hold one diary's
		// likes. For example, a like count of 5 with 3 local likes is stale, while 5 local likes
		// are fresh.
		boolean stale = true;

		if (super.needsRefresh(likes)) {
			stale = true;
		}
		else {
            if (likes.size() == 0) {
                stale = true;
			}
			else {
				Diary diary = DiaryDao.getInstance().findById(((LikeEntry) likes.get(0)).getDiaryId());
				if (diary == null) {
					stale = true;
				}
				else {
					stale = diary.getLikeCountValue() > likes.size();
				}
			}
		}

		return stale;
	}

	public final void deleteByDiaryId(long diaryId) {
		String[] whereArgs = {longToString(diaryId)};

		this.database.execSQL("delete from like where diary_id = ?", whereArgs);
	}

	public final void deleteByDiaryIdAndUserId(long diaryId, int userId) {
		String[] whereArgs = {longToString(diaryId), intToString(userId)};

		this.database.execSQL("delete from like where diary_id = ? and user_id = ?", whereArgs);
	}

	/**
	 * Unlike loadByDiaryId, the callbacks here are called directly from the ApiCallback, not
	 * posted through a Handler.
	 */
	public final void like(final long diaryId, final ResultCallback callback) {
		getApiClient().like(diaryId, new ApiCallback() {

			@Override
			public void onResponse(HashMap response) {
				if (ApiHelper.isError(response)) {
					callback.onError(new ApiException(response));
				}
				else {

					LikeEntry likeEntry = new LikeEntry();
					likeEntry.setDiaryId(diaryId);
					// The value of UserSession.getUserId() is stored as the user id, and
					// unlike() deletes by the same value.
					likeEntry.setUserId(UserSession.getInstance().getUserId());
					likeEntry.setThumbnail(UserSession.getInstance().getAvatarUrl());
					likeEntry.setScreenName(UserSession.getInstance().getScreenName());
					likeEntry.setCreated(new Date());
					// This is a synchronous save, unlike saveAll, so the row exists before
					// onSuccess.
					save(likeEntry);

					// Bumping the cached count keeps isStale's comparison in step with the new
					// local row.
					DiaryDao.getInstance().incrementLikeCount(diaryId, 1);

					// onComplete is forwarded separately from the ApiCallback's own onComplete.
					callback.onSuccess(null);
				}
			}

			@Override
			public void onError(Throwable error) {
				callback.onError(error);
			}

			@Override
			public void onComplete() {
				callback.onComplete();
			}
		});
	}

	/**
	 * A null list is ignored. The like rows are written in one transaction on a new thread, and
	 * their users are saved through UserDao only after that transaction ends.
	 */
	public final void saveAll(final List likes) {
		if (likes != null) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					List users = new ArrayList();

					// starts a transaction for the next series of queries
					database.beginTransaction();

					for (Object o : likes) {
						LikeEntry likeEntry = (LikeEntry) o;

						String sql = "replace into like "
								   + "(diary_id, user_id, created, _created) "
								   + "values (?, ?, ?, datetime('now', 'localtime'))";
						String[] whereArgs = new String[] {
								longToString(likeEntry.getDiaryId()),
								intToString(likeEntry.getUserId()),
								DateFormatter.formatDateGmt9("yyyy-MM-dd HH:mm:ss", likeEntry.getCreated())
						};
						database.execSQL(sql, whereArgs);

						// The users are gathered here so they can all be saved in one call after
						// the loop.
						users.add(likeEntry.getUser());
					}

					// marks the transaction as successful (not an error is all it represents)
					database.setTransactionSuccessful();

					// ends the transaction
					database.endTransaction();

					UserDao.getInstance().saveAll(users);
				}
			});
			thread.start();
		}
	}

    /**
     * This mirrors like(): after the server confirms, it removes the session user's local row and
     * lowers the cached count by 1.
     */
    public final void unlike(final long diaryId, final ResultCallback callback) {
        getApiClient().unlike(diaryId, new ApiCallback() {

            @Override
            public void onResponse(HashMap response) {
                if (ApiHelper.isError(response)) {
                    callback.onError(new ApiException(response));
                } else {


                    // important! we need to update local cache
                    deleteByDiaryIdAndUserId(diaryId, UserSession.getInstance().getUserId());
                    DiaryDao.getInstance().incrementLikeCount(diaryId, -1);

                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

}
