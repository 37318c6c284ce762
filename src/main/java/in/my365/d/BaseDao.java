/*
 * Base for the DAOs: it holds the shared SQLite database, converts between nullable values and
 * cursor columns or SQL string arguments, and delivers results to a ResultCallback. The post
 * helpers wrap the callback in a Runnable on a given Handler, so it runs on that handler's thread,
 * not on the worker or network thread. getApiClient lazily builds one ApiClient per DAO.
 */
package in.my365.d;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import in.my365.My365Application;
import in.my365.activity.MyActivity;
import in.my365.network.ApiClient;
import in.my365.util.AppConfig;
import in.my365.util.DateFormatter;

import java.util.Date;

public class BaseDao {

    /**
     * Created on first getApiClient call and reused after that.
     */
    protected ApiClient apiClient = null;

    protected SQLiteDatabase database = null;

    public BaseDao() {
        this.database = My365Application.getDatabase();
    }

    /**
     * A NULL column gives null, 1 gives true and any other integer gives false.
     */
    protected static Boolean getBoolean(Cursor cursor, int index) {
        Boolean value = cursor.isNull(index) ? null : (cursor.getInt(index) == 1 ? true : false);

        return value;
    }

    protected static String booleanToString(Boolean value) {
        String result = value == null ? null : (value ? "1" : "0");

        return result;
    }

    protected static String intToString(Integer value) {
        String result = value == null ? null : String.valueOf(value.intValue());

        return result;
    }

    protected static String longToString(Long value) {
        String result = value == null ? null : String.valueOf(value.longValue());

        return result;
    }

	/**
	 * Posts nothing at all when result is null, so a callback may get no onResult call for an
	 * empty cache.
	 */
	protected final void postResult(final ResultCallback callback, final Object result, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					callback.onResult(result);
				}
			}
		});
	}

	protected final void postSuccess(final ResultCallback callback, final Object result, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifySuccess(callback, result);
			}
		});
	}


	protected final void postError(final ResultCallback callback, final Throwable error, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyError(callback, error);
			}
		});
	}

	/**
	 * Notify the success to the result callback,
	 * then notify the completion
	 */
	@Deprecated
	protected static void notifySuccess(ResultCallback callback, Object result) {
        callback.onSuccess(result);
        callback.onComplete();
	}

	@Deprecated
	protected static void notifyError(ResultCallback callback, Throwable error) {
		callback.onError(error);
		callback.onComplete();
	}

	/**
	 * Tells you whether the object you loaded should be
	 * considered stale, by default only when it is null
	 */
    protected boolean needsRefresh(Object object) {
        // Subclasses widen this. FollowRequestCache also treats empty as stale, and LikeDao compares
        // against the diary's like count.
        return object == null;
    }

	/**
	 * The TTL is converted to milliseconds as a long. For example, a modDate at 10:00:00 with a
	 * TTL of 60 expires at 10:01:00, and it counts as expired only strictly after that instant.
	 */
	protected static boolean isExpired(Date modDate, long ttlInSeconds) {
		Date now = new Date();
		long expire = modDate.getTime() + (1000 * ttlInSeconds);
		return now.getTime() > expire;
	}

	protected static Integer getInteger(Cursor result, int index) {
		return result.isNull(index) ? null : Integer.valueOf(result.getInt(index));
	}

	/**
	 * The id is always read from column 0, so queries must select the id first.
	 */
	protected static Long getId(Cursor result) {
		return result.isNull(0) ? null : Long.valueOf(result.getLong(0));
	}

	public static String formatDate(Date date) {
		return date == null ? null : DateFormatter.formatDateGmt9("yyyy-MM-dd HH:mm:ss", date);
	}

	protected static String getString(Cursor result, int index) {
		return result.isNull(index) ? null : String.valueOf(result.getString(index));
	}

	/**
	 * Returns null when there is no current activity or when it is not a MyActivity.
	 */
	protected static MyActivity getCurrentActivity() {
		MyActivity activity = null;
		if (My365Application.getCurrentActivity() != null && My365Application.getCurrentActivity() instanceof MyActivity) {
			activity = (MyActivity) My365Application.getCurrentActivity();
		}
		return activity;
	}

    /**
     * The context is rebound on every call, not only on creation, so the client always uses the
     * activity that is current at call time.
     */
    protected final ApiClient getApiClient() {
        if (this.apiClient == null) {
            this.apiClient = new ApiClient(My365Application.getCurrentActivity(), AppConfig.baseUrl);
        }
        apiClient.setContext(My365Application.getCurrentActivity());
        return apiClient;
    }
}
