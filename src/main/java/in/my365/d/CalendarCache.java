/*
 * Caches each user's diary calendar by month. fetchMonth builds one placeholder Diary per day,
 * then reads that month's diaries from the local diary table on a worker thread and drops each
 * into its day slot. The API is called only in some cases: when the cached list is stale, when no
 * sync time is stored under the user and the "yyyy-MM" key, or when that time fails isExpired with
 * 3600. In those cases the cached month is first posted as an interim result. The API answer fills
 * the slots and records a sync time, the diary ids and the slideshow flag, then is saved through
 * DiaryDao. The three maps are keyed by user id and shared by every caller of the singleton.
 */
package in.my365.d;

import android.database.Cursor;
import android.os.Handler;

import in.my365.network.ApiCallback;
import in.my365.network.ApiHelper;
import in.my365.util.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public final class CalendarCache extends BaseDao {

  /**
   * Singleton instance.
   */
  private static CalendarCache instance = new CalendarCache();

  /**
   * HashMap to manage sync times.
   */
  HashMap syncTimes = new HashMap();

  /**
   * HashMap to manage diary ID's.
   */
  HashMap diaryIds = new HashMap();

  /**
   * HashMap to manage slideshow flags.
   */
  HashMap slideshowFlags = new HashMap();

  /**
   * Singleton method.
   */
  public static CalendarCache getInstance() {
    return instance;
  }

  /**
   * Builds one blank Diary per day of the month, in day order, so index i holds day i+1. Year and
   * month are the forms Date.getYear() and zero-based Date.getMonth() return; a 30-day month gives
   * 30 placeholders.
   */
  private static List createEmptyMonth(int year, int month) {
    List list = new ArrayList();

    Calendar calendar = Calendar.getInstance();
    // clear() drops the current time fields, so only year, month and day 1 are set before the
    // month's length is asked for.
    calendar.clear();
    calendar.set(year, month, 1);

    int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    for (int day = 0; day < days; day++) {
      Diary diary = new Diary();
      // The deprecated Date constructor takes the same year and zero-based month forms the caller
      // passed; the loop's zero-based day is shifted by one.
      diary.setDate(new Date(year, month, day + 1));
      list.add(diary);
    }

    return list;
  }

  /**
   * Puts each diary in place of the day of the month it belongs to.
   */
  private static List monthList(List diaries, List days) {
    // A null diary list leaves the placeholders as they are.
    if (diaries != null) {
      Iterator iterator = diaries.iterator();

      while (iterator.hasNext()) {
        Diary diary = (Diary) iterator.next();
        // Day of month picks the slot: a diary dated the 15th has index 14, so placeholder 14 is
        // removed and the diary is inserted there. Two diaries on one day leave the later one.
        // days must hold at least index entries, or add throws IndexOutOfBoundsException.
        int index = diary.getDate().getDate() - 1;
        if (days.size() > index) {
          days.remove(index);
        }
        days.add(index, diary);
      }
    }

    return days;
  }

  /**
   * Stores syncTime under the "yyyy-MM" key of date and creates the user's inner map on first use.
   * Sync times for that user's other months are kept.
   */
  private void putSyncTime(int userId, Date date, Date syncTime) {
    HashMap timesByMonths = (HashMap) syncTimes.get(userId);
    if (timesByMonths == null) {
      timesByMonths = new HashMap();
    }

    String dateString = DateFormatter.formatDate("yyyy-MM", date);
    timesByMonths.put(dateString, syncTime);
    syncTimes.put(userId, timesByMonths);
  }

  /**
   * Moves the given Date in place to midnight on day 1 of its month, so the caller's own Date
   * object changes.
   */
  public static void resetToMonthStart(Date date) {
    date.setHours(0);
    date.setMinutes(0);
    date.setSeconds(0);
    date.setDate(1);
  }

  /**
   * Posts an all-placeholder month through notifySuccess without reading the database or the
   * network.
   */
  public static void loadMonth(Date date, ResultCallback callback) {
    List months = createEmptyMonth(date.getYear(), date.getMonth());
    notifySuccess(callback, months);
  }

  public final List getDiaries(int userId, Date month) {
    resetToMonthStart(month);
    // With the month reset to day 1, start is its first midnight. The query keeps dates after
    // midnight on the day before start, up to midnight on the month's last day, in ascending
    // order.
    String start = DateFormatter.formatDate("yyyy-MM-01 00:00:00", month);
    // start is bound twice because both bounds of the date range are computed from it in SQL.
    String[] params = new String[]{intToString(userId), start, start};

    String sql = "select id, user_id, date, photo, thumbnail, text, like, like_count, comment_count, footprint, footprint_count, language, tag_id, created, _created"
        + " from diary" + " where user_id = ?" + " and date > datetime(?, '-1 day')"
        + " and date <= datetime(datetime(?, '+1 month'), '-1 day')" + " order by date asc";

    Cursor cursor = database.rawQuery(sql, params);
    List list = DiaryDao.toList(cursor);
    cursor.close();

    if (list != null) {
      Iterator iterator = list.iterator();

      while (iterator.hasNext()) {
        Diary diary = (Diary) iterator.next();
        // Each diary gets its User from UserDao when that user is cached; otherwise its user is
        // left unset.
        User user = UserDao.getInstance().findById(diary.getUserId());
        if (user != null) {
          diary.setUser(user);
        }
      }
    }

    // Callers always get a list, empty when no rows matched.
    return list == null ? new ArrayList() : list;
  }

  public final boolean hasSlideshow(int userId) {
    // Boolean.TRUE.equals makes a user with no recorded flag count as false.
    return Boolean.TRUE.equals(slideshowFlags.get(userId));
  }

  public final void clearMonth(int userId) {
    // Drops the sync times of every month for this user, so the next fetchMonth for any of them
    // finds no sync time and calls the API.
    syncTimes.remove(userId);
  }

  public final void fetchMonth(final int userId, final Date date, final ResultCallback callback) {
    // resetToMonthStart changes the caller's Date; the worker thread later passes that same object
    // to getDiaries.
    resetToMonthStart(date);
    final String monthString = DateFormatter.formatDate("yyyy-MM", date);

    // create list of days of month
    final List monthList = createEmptyMonth(date.getYear(), date.getMonth());

    // new Handler() binds to the calling thread's Looper, so fetchMonth must be called from a
    // thread that has one; every result is posted back to it.
    final Handler handler = new Handler();
    final ApiCallback apiCallback = new ApiCallback() {
      public final void onResponse(HashMap response) {
        if (ApiHelper.isError(response)) {
          // An API error reaches the callback as an ApiException built from the response.
          postError(callback, new ApiException(response), handler);
        } else {
          HashMap result = (HashMap) response.get("response");
          if (result == null) {
            // A response without a "response" map is reported as a plain Exception.
            postError(callback, new Exception(), handler);
          } else {

            // get requested month
            Date syncTime = date;
            // The sync time is keyed by the month the server reports in meta.params.month, parsed
            // in the default time zone. It falls back to the requested date when meta or params is
            // missing.
            HashMap meta = (HashMap) response.get("meta");
            if (meta != null) {
              HashMap params = (HashMap) meta.get("params");
              if (params != null) {
                // get month
                String month = (String) params.get("month");
                syncTime = DateFormatter.parseDateInZone(TimeZone.getDefault(), "yyyy-MM", month);
              }
            }

            // load diaries
            ArrayList jsonDiaries = (ArrayList) result.get("diaries");
            List diaries = new ArrayList();
            ArrayList diaryIds = new ArrayList();
            Iterator iter = jsonDiaries.iterator();
            while (iter.hasNext()) {
              HashMap jsonDiary = (HashMap) iter.next();
              Diary diary = new Diary();
              // The id goes through its string form into a long. The JSON "photo" value is stored
              // as the diary's thumbnail.
              diary.setDiaryId(Long.valueOf(jsonDiary.get("id").toString()).longValue());
              diary.setUserId((Integer) jsonDiary.get("user_id"));
              diary.setDateFromString(jsonDiary.get("date").toString());
              diary.setText(jsonDiary.get("text").toString());
              diary.setThumbnail(jsonDiary.get("photo").toString());
              diary.setCreated(jsonDiary.get("created").toString());
              diaries.add(diary);
              diaryIds.add(diary.getDiaryId());
            }

            // The current time is stored as this month's sync time, so later fetchMonth calls find
            // one for this user and month.
            putSyncTime(userId, syncTime, new Date());
            // CalendarCache.this is needed because the local diaryIds list shadows the field. Each
            // fetch replaces the user's id list with this month's ids only.
            CalendarCache.this.diaryIds.put(userId, diaryIds);
            // The flag is set to false first, so it ends true only when this response lists an
            // add-on of type calendar named coverslideshow, compared without case.
            slideshowFlags.put(userId, false);

            // process add-ons
            Iterator iter2 = ((ArrayList) result.get("addons")).iterator();
            while (iter2.hasNext()) {
              HashMap subParser = (HashMap) iter2.next();
              if (subParser.get("type").toString().equalsIgnoreCase("calendar")
                  && subParser.get("name").toString().equalsIgnoreCase("coverslideshow")) {
                slideshowFlags.put(userId, true);
              }
            }

            // post results
            postSuccess(callback, monthList(diaries, monthList), handler);

            // persist new data
            DiaryDao.getInstance().saveAll(diaries);
          }
        }
      }
    };

    new Thread(new Runnable() {
      public final void run() {
        // The local read runs here, off the calling thread, after date was reset to the month
        // start.
        List diaries = getDiaries(userId, date);

        // check whether the cached data is stale
        if (isListStale(diaries) || syncTimes.get(userId) == null
            || ((HashMap) syncTimes.get(userId)).get(monthString) == null
            || isExpired((Date) ((HashMap) syncTimes.get(userId)).get(monthString), 3600)) {

          // The cached month is posted as an interim result, on a copy of the empty month, while
          // the API call is in flight; the answer fills the empty month itself.
          postResult(callback, monthList(diaries, new ArrayList(monthList)), handler);

          // monthString is the same "yyyy-MM" key the sync time was checked under.
          getApiClient().getCalendar(userId, monthString, apiCallback);
        } else {
          // When the cache is fresh, the cached diaries are merged into monthList itself and
          // posted as the final result, with no API call.
          postSuccess(callback, monthList(diaries, monthList), handler);
        }
      }
    }).start();
  }

  @Override
  protected final boolean needsRefresh(Object obj) {
    // Routes BaseDao's refresh check through isListStale, which calls super.needsRefresh. Calling
    // this.needsRefresh there would recurse without end.
    return isListStale((List) obj);
  }

  protected final boolean isListStale(List list) {
    return super.needsRefresh(list);
  }

  public final void clearSyncTimes() {
    // Replaces the whole map, dropping the sync times of every user.
    this.syncTimes = new HashMap();
  }

  public final void invalidateMonth(int userId, Date date) {
    // Stores time zero instead of removing the entry, so the user's other months are kept and this
    // month holds the epoch as its last sync.
    this.putSyncTime(userId, date, new Date(0));
  }

}
