/*
 * Reads and writes diaries in the local SQLite table and keeps them in step with the server API.
 * Every query selects fifteen diary columns followed by thirteen joined user columns, in the fixed
 * order toDiary reads by index. save merges an incoming diary with the stored row before a
 * replace, then passes the user, tags, likes and comments to their own DAOs. fetchDiary and
 * fetchCached read the cache on a worker thread and post through a Handler bound to the calling
 * thread, with isStale deciding whether to ask the server.
 */
package in.my365.d;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import in.my365.My365Application;
import in.my365.network.ApiCallback;
import in.my365.network.ApiHelper;
import in.my365.util.DateFormatter;
import in.my365.util.SingleToast;
import in.my365.util.SqlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DiaryDao extends BaseDao {

    /**
     * Returns null rather than an empty list when there are no rows. Rows keep cursor order, and
     * the cursor is left open for the caller to close.
     */
    public static List toList(Cursor cursor) {
        if (cursor.getCount() == 0) return null;
        if (!cursor.moveToFirst()) return null;

        List diaries = new ArrayList();

        do diaries.add(toDiary(cursor));
        while (cursor.moveToNext());

        return diaries;
    }

    private static DiaryDao instance = new DiaryDao();

    public static DiaryDao getInstance() {
        return instance;
    }

	/**
	 * Column indexes follow the select lists below: 0 to 14 are diary columns and 15 to 27 are the
	 * joined user columns. The user columns are read only when the cursor has more than fifteen,
	 * so a cursor over diary columns alone still maps.
	 */
	private static Diary toDiary(Cursor cursor) {
		Diary diary = new Diary();
		diary.setDiaryId(getInteger(cursor, 0));
		diary.setUserId(getInteger(cursor, 1));
		// The date column holds yyyy-MM-dd text, the same pattern save writes.
		diary.setDateFromString(getString(cursor, 2));
		diary.setPhoto(getString(cursor, 3));
		diary.setThumbnail(getString(cursor, 4));
		diary.setText(getString(cursor, 5));
		diary.setLike(getBoolean(cursor, 6));
		diary.setLikeCount(getInteger(cursor, 7));
		diary.setCommentCount(getInteger(cursor, 8));
		diary.setFootprint(getBoolean(cursor, 9));
		diary.setFootprintCount(getInteger(cursor, 10));
		diary.setLanguage(getString(cursor, 11));
		diary.setTagId(getInteger(cursor, 12));
		diary.setCreated(getString(cursor, 13));
		diary.setLocalCreatedFromString(getString(cursor, 14));
		if (cursor.getColumnCount() > 15) {
			diary.getUser().setId(getInteger(cursor, 15));
			diary.getUser().setScreenName(getString(cursor, 16));
			diary.getUser().setThumbnail(getString(cursor, 17));
			diary.getUser().setPublicAccount(getBoolean(cursor, 18));
			diary.getUser().setFollowing(getBoolean(cursor, 19));
			diary.getUser().setBlocked(getBoolean(cursor, 20));
			diary.getUser().setRequestSent(getBoolean(cursor, 21));
			diary.getUser().setDiaryCount(getInteger(cursor, 22));
			diary.getUser().setFollowingCount(getInteger(cursor, 23));
			diary.getUser().setFollowerCount(getInteger(cursor, 24));
			diary.getUser().setDescription(getString(cursor, 25));
			diary.getUser().setUrl(getString(cursor, 26));
			diary.getUser().setLocalCreatedFromString(getString(cursor, 27));
		}

        return diary;
	}
	
	/**
	 * Fills in the tags, up to 8 likes and up to 3 comments from the other DAOs. Ids of 0 or below
	 * are skipped. The comment list is reversed in place, and a null list stays null.
	 */
	private static void loadDetails(Diary diary) {
		long diaryId = diary.getDiaryId();
		if (diaryId <= 0) return;
		
		diary.setTags(TagDao.getInstance().queryTag(diary.getTagId()));
		diary.setLikes(LikeDao.getInstance().findByDiaryIdWithLimit(diaryId, 8));
		
		List comments = CommentDao.getInstance().queryComments(diaryId, 3, false);
		if (comments != null) Collections.reverse(comments);
		diary.setComments(comments);
	}
	
	/**
	 * Returns null when no row matches. The cursor is closed before loadDetails runs its own
	 * queries. save calls this too, so every save reads the row first.
	 */
	public Diary findById(final long id) {
		Cursor cursor = database.rawQuery("select " +
				"diary.id, diary.user_id, diary.date, diary.photo, diary.thumbnail, " +
				"diary.text, diary.like, diary.like_count, " +
				"diary.comment_count, diary.footprint, diary.footprint_count, diary.language, " +
				"diary.tag_id, diary.created, diary._created, " +
				
				"user.id, user.screen_name, user.thumbnail, user.public, user.follow, " +
				"user.block, user.request, user.diary_count, user.following_count, " +
				"user.follower_count, user.description, user.url, user._created " +
				
				"from diary left join user on diary.user_id = user.id " +
				"where diary.id = ? " +
				"limit 1", new String[]{longToString(id)});
		
		Diary diary;
		if (cursor.getCount() == 0) diary = null;
		else if (!cursor.moveToFirst()) diary = null;
		else diary = toDiary(cursor);

		cursor.close();
		
		if (diary != null) loadDetails(diary);
		
		return diary;
	}

	/**
	 * Reads at most 4 rows, with the limit bound as an argument. Unlike loadDetails, this loads
	 * all likes and comments through findByDiaryId and getComments. Returns null when the user has
	 * no stored diaries.
	 */
	public List findByUserId(final int userId) {
		Cursor cursor = database.rawQuery("select " +
				"diary.id, diary.user_id, diary.date, diary.photo, diary.thumbnail, " +
				"diary.text, diary.like, diary.like_count, " +
				"diary.comment_count, diary.footprint, diary.footprint_count, diary.language, " +
				"diary.tag_id, diary.created, diary._created, " +
				
				"user.id, user.screen_name, user.thumbnail, user.public, user.follow, " +
				"user.block, user.request, user.diary_count, user.following_count, " +
				"user.follower_count, user.description, user.url, user._created " +
				
				"from diary left join user on diary.user_id = user.id " +
				"where diary.user_id = ? " +
				"limit ?", new String[]{intToString(userId), intToString(4)});
		
		List diaries = toList(cursor);

		cursor.close();
		
		if (diaries == null) return null;

		Iterator it = diaries.iterator();
		while (it.hasNext()) {
			Diary diary = (Diary) it.next();
			diary.setTags(TagDao.getInstance().queryTag(diary.getTagId()));
			diary.setLikes(LikeDao.getInstance().findByDiaryId(diary.getDiaryId()));
			diary.setComments(CommentDao.getInstance().getComments(diary.getDiaryId()));
		}
		
		return diaries;
	}

	/**
	 * Each id is bound to its own placeholder, so sortedIds must hold Long values. Returns null
	 * when none of the ids are stored.
	 */
	public List findByIds(List sortedIds) {
		String[] args = new String[sortedIds.size()];
		for (int i = 0; i < sortedIds.size(); i++) args[i] = longToString((Long) sortedIds.get(i));
		
		Cursor cursor = database.rawQuery("select " +
				"diary.id, diary.user_id, diary.date, diary.photo, diary.thumbnail, " +
				"diary.text, diary.like, diary.like_count, " +
				"diary.comment_count, diary.footprint, diary.footprint_count, diary.language, " +
				"diary.tag_id, diary.created, diary._created, " +
				
				"user.id, user.screen_name, user.thumbnail, user.public, user.follow, " +
				"user.block, user.request, user.diary_count, user.following_count, " +
				"user.follower_count, user.description, user.url, user._created " +
				
				"from diary left join user on diary.user_id = user.id " +
				"where diary.id in (" + SqlUtil.placeholders(sortedIds.size()) + ") " +
				"order by diary.id desc", args);
		
		List diaries = toList(cursor);

		cursor.close();
		
		if (diaries == null) return null;

		Iterator it = diaries.iterator();

		while (it.hasNext()) {
			Diary diary = (Diary) it.next();
			loadDetails(diary);
		}
		
		List newList = new ArrayList();
		// put the diaries back in the order of the given ids
		Iterator tit = sortedIds.iterator();
		// The nested scan drops ids with no stored diary and adds a diary twice if its id repeats.
		// For example, ids [7, 3, 9] with only 3 and 7 stored give [7, 3], whatever order the SQL
		// returned.
		while (tit.hasNext()) {
			long s = ((Long) tit.next()).longValue();
			
			Iterator dit = diaries.iterator();
			while (dit.hasNext()) {
				Diary diary = (Diary) dit.next();
				if (diary.getDiaryId() == s) newList.add(diary);
			}
		}
		
		return newList;
	}

	public void deleteAll() {
		database.execSQL("delete from diary");
	}
	
	/**
	 * sign is added as given, so 1 and -1 step the count up or down. A null comment_count stays
	 * null, since SQL arithmetic with null yields null.
	 */
	public void incrementCommentCount(final long diaryId, final int sign) {
		database.execSQL("update diary " +
				"set comment_count = comment_count + (?) where id = ?;", new String[]{intToString(sign), longToString(diaryId)});
	}
	
	/**
	 * The cache is read off the calling thread. A fresh diary gets only postSuccess. Otherwise the
	 * stale or null diary goes to postResult first and the API is asked, so the callback can hear
	 * twice for one call.
	 */
	public void fetchDiary(final long diaryId, final ResultCallback callback) {
		final Handler handler = new Handler();
		
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void onResponse(HashMap responseMap) {
				Map response = null;
				
				// A response that is not a map is reported as an error before the cast below.
				if (!(getApiClient().getResponse(responseMap) instanceof Map)) {
					postError(callback, new ApiException(), handler);
					return;
				}

				response = (HashMap) getApiClient().getResponse(responseMap);
				if (response == null) {
					postError(callback, new ApiException(), handler);
					return;
				} else {
					Diary diary = ApiHelper.parseDiary(response);
					// The server copy is flagged as footprinted, and localCreated is reset to now,
					// which restarts the age check in isStale.
					diary.setFootprint(true);
					diary.setLocalCreated(new Date());
					
					saveLocal(diary);
					postSuccess(callback, diary, handler);
				}
			}
		};

		new Thread(new Runnable() {
			public void run() {
				Diary diary = findById(diaryId);
				
				if (!isStale(diary)) {
					postSuccess(callback, diary, handler);
				} else {
					postResult(callback, diary, handler);
					getApiClient().getDiary(diaryId, apiCallback);
				}
			}
		}).start();
	}
	
	/**
	 * findById runs on the calling thread. If the diary is not stored, this returns without
	 * calling the callback. The text is saved locally before the request, so it stays changed even
	 * if the API reports an error.
	 */
	public void updateText(final long diaryId, final String text, final ResultCallback callback) {
		final Diary diary = findById(diaryId);
		if (diary == null) return;
		
		diary.setText(text);
		save(diary, true);

		getApiClient().editDiaryText(diaryId, text, new ApiCallback() {
			@Override
			public void onResponse(HashMap responseMap) {
				if (getApiClient().hasError(responseMap)) {
					notifyError(callback, new ApiException(responseMap));
				} else {
					notifySuccess(callback, null);
				}
			}
		});
	}
	
	/**
	 * Unlike updateText, the local date changes only after the server accepts it. On error, a
	 * toast with the server's message is shown through the current activity's application context
	 * before notifyError.
	 */
	public void updateDate(final long diaryId, final Date date, final ResultCallback callback) {
		final Diary diary = findById(diaryId);
		if (diary == null) return;
		
		getApiClient().editDiaryDate(diaryId, date, new ApiCallback() {
			@Override
			public void onResponse(HashMap responseMap) {
				if (getApiClient().hasError(responseMap)) {
					Context applicationContext = My365Application.getCurrentActivity().getApplicationContext();
					String errorMessage = getApiClient().getErrorMessage(responseMap);
					new SingleToast(applicationContext, errorMessage, false);
					
					notifyError(callback, new ApiException(responseMap));
				} else {
					diary.setDate(date);
					diary.setLocalCreated(new Date());
					saveLocal(diary);

					notifySuccess(callback, null);
				}
			}
		});
	}
	
	/**
	 * Reads the stored row first and fills each unset field from it, so a partial API diary does
	 * not blank stored columns. Passing useTransaction as false lets saveAll wrap many saves in
	 * one outer transaction. The user, tags, likes and comments are written inside the same
	 * transaction as the diary row.
	 */
	public void save(Diary diary, boolean useTransaction) {
		if (useTransaction) database.beginTransaction();

		// merge if response has incomplete data
		Diary existing = findById(diary.getDiaryId());
		if (existing != null) diary = Diary.mergeFrom(existing, diary);
		
		database.execSQL("replace into diary " +
				"(id, user_id, date, photo, thumbnail, text, like, like_count, " +
				"comment_count, footprint, footprint_count, language, tag_id, " +
				"created, _created) " +
				"values " +
				"(?, ?, ?, ?, ?, ?, ?, ?, " +
				"?, ?, ?, ?, ?, ?, ?)", new String[]{
				longToString(diary.getDiaryId()),
				intToString(diary.getUserId()),
				DateFormatter.formatDateGmt9("yyyy-MM-dd", diary.getDate()),
				diary.getPhoto(),
				diary.getThumbnail(),
				diary.getText(),
				booleanToString(diary.getLike()),
				intToString(diary.getLikeCount()),
				
				intToString(diary.getCommentCount()),
				booleanToString(diary.getFootprint()),
				intToString(diary.getFootprintCount()),
				diary.getLanguage(),
				intToString(diary.getTagId()),
				
				formatDate(diary.getCreated()),
				formatDate(diary.getLocalCreated())
		});

		UserDao.getInstance().saveUser(diary.getUser(), false);
		TagDao.getInstance().saveTags(diary.getTags());
		LikeDao.getInstance().saveAll(diary.getLikes());
		CommentDao.getInstance().saveComments(diary.getComments());
		
		if (useTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	/**
	 * A diary is stale when the base check says so, or when photo, like, comment count, footprint
	 * count or like count is still null. It is also stale when localCreated is set and isExpired
	 * reports it past the 600 limit. A null localCreated alone does not make it stale here.
	 */
	protected boolean isStale(Diary diary) {
		return super.needsRefresh(diary) ||
			diary.getPhoto() == null ||
			diary.getLike() == null ||
			diary.getCommentCount() == null ||
			diary.getFootprintCount() == null ||
			diary.getLikeCount() == null ||
			(diary.getLocalCreated() != null && isExpired(diary.getLocalCreated(), 600));
	}
	
	/**
	 * Sends the base hook to isStale, which calls super.needsRefresh directly, so the base rule is
	 * kept without looping back here.
	 */
	@Override
	protected boolean needsRefresh(Object object) {
		return isStale((Diary) object);
	}
	
	public void deleteById(final long id) {
		database.execSQL("delete from diary where id = ?", new String[]{longToString(id)});
	}
	
	/**
	 * A sign of 1 sets like to true, and any other sign sets it to false. For example, a count of
	 * 4 with sign -1 becomes 3 with like false.
	 */
	public void incrementLikeCount(final long diaryId, final int sign) {
		database.execSQL("update diary " +
				"set like_count = like_count + (?), like = ? " +
				"where id = ?;", new String[]{intToString(sign), booleanToString(sign == 1 ? true : false), longToString(diaryId)});
	}
	
	/**
	 * Same cache step as fetchDiary but without the network call; a stale or missing diary still
	 * reaches postResult.
	 */
	public void fetchCached(final long diaryId, final ResultCallback callback) {
		final Handler handler = new Handler();

		new Thread(new Runnable() {
			public void run() {
				Diary diary = findById(diaryId);
				
				if (!isStale(diary)) {
					postSuccess(callback, diary, handler);
				} else {
					postResult(callback, diary, handler);
				}
			}
		}).start();
	}
	
	/**
	 * Always runs in its own transaction, so it must not be called inside saveAll's outer one.
	 */
	public void saveLocal(Diary diary) {
		save(diary, true);
	}

	/**
	 * Returns at once, because the work runs on a new thread and sends no signal when it ends. All
	 * diaries share one transaction, and each save skips its own.
	 */
	public void saveAll(final List diaries) {
		new Thread(new Runnable() {
			public void run() {
				database.beginTransaction();
				
				Iterator it = diaries.iterator();
				while (it.hasNext()) {
					Diary diary = (Diary) it.next();
					save(diary, false);
				}
				
				database.setTransactionSuccessful();
				database.endTransaction();
			}
		}).start();
	}

	/**
	 * Adds one footprint and sets the flag to true whatever it held before.
	 */
	public void incrementFootprint(final long diaryId) {
		database.execSQL("update diary " +
				"set footprint_count = footprint_count + (?), footprint = ? " +
				"where id = ?;", new String[]{intToString(1), booleanToString(true), longToString(diaryId)});
	}
	
	public void addFootprint(final long diaryId, final ResultCallback callback) {
		getApiClient().leaveFootprint(diaryId, new ApiCallback() {
			@Override
			public void onResponse(HashMap responseMap) {
				if (ApiHelper.isError(responseMap)) {
					notifyError(callback, new ApiException(responseMap));
				} else {
					incrementFootprint(diaryId);
					notifySuccess(callback, null);
				}
			}
		});
	}
	
	/**
	 * The local row is deleted only after the server confirms the delete.
	 */
	public void removeDiary(final long diaryId, final ResultCallback callback) {
		getApiClient().deleteDiary(diaryId, new ApiCallback() {
			@Override
			public void onResponse(HashMap responseMap) {
				
				if (getApiClient().hasError(responseMap)) {
					notifyError(callback, new ApiException(responseMap));
				} else {
					deleteById(diaryId);
					notifySuccess(callback, null);
				}
			}
		});
	}
	
}
