/*
 * Builds every server call of the app on top of BaseApiClient. Each public request method fills a
 * fresh RequestParams with its own fields plus include=html, and sendGet, sendPost or uploadFile2
 * then add the shared defaults before the base class sends the request. Those defaults are
 * language, version, platform, time zone and the session id as api_token. Results reach the
 * caller's ApiCallback through ResponseCallback, or through LoginCallback, RegisterCallback or
 * UnregisterCallback for login, register and logout. The stored Context is used to start
 * activities, and logout, showNotification and the static registerGcm also touch UserSession, the
 * local caches, the DAOs and the preferences of the current MainScreen.
 */
package in.my365.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.my365.My365Application;
import in.my365.activity.MainActivity;
import in.my365.activity.NotificationWebActivity;
import in.my365.c.MainScreen;
import in.my365.d.NewsCache;
import in.my365.d.CommentDao;
import in.my365.d.DiaryDao;
import in.my365.d.DiaryFeed;
import in.my365.d.LikeDao;
import in.my365.d.FriendListCache;
import in.my365.d.UserDao;
import in.my365.util.AppConfig;
import in.my365.util.UserSession;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class ApiClient extends BaseApiClient {
	/**
	 * The screen that activities are started from. logout acts only when it is an Activity, and on
	 * API level 8 and above it is also cast to MainScreen. setContext replaces it, so it must
	 * follow the screen the client currently serves.
	 */
	Context context;

    /**
     * The base constructor installs the shared SessionCookieStore, so every ApiClient sends and
     * receives the same session cookies.
     */
    public ApiClient(Context context, String baseUrl) {
        super(baseUrl);
        this.context = context;
    }

	/**
	 * Adds the parameters that every call carries. It modifies the object it is given and returns
	 * that same object. The api_token is read when the request is built, so calls made after login
	 * carry the new session id.
	 */
	private static RequestParams addDefaultParams(RequestParams params) {
        params.put("lang", AppConfig.language);
        params.put("ver", AppConfig.appVersion);
        params.put("dev", AppConfig.platform);
        params.put("timezone_id", AppConfig.timeZoneId);
        params.put("timezone_offset", String.valueOf(AppConfig.timeZoneOffset));
        params.put("api_token", SessionCookieStore.getInstance().getSessionId());
        return params;
    }

    /**
     * Goes through the base class get(), after the default parameters are added.
     */
    private void sendGet(String url, RequestParams params,
            AsyncHttpResponseHandler responseCallback) {
        get(url, addDefaultParams(params), responseCallback);
    }

    /**
     * Same path as sendGet, but through post(), which sets the longer timeout of the base class.
     */
    private void sendPost(String url, RequestParams params,
            AsyncHttpResponseHandler responseCallback) {
        post(url, addDefaultParams(params), responseCallback);
    }
    
    /**
     * The defaults are added first, then the base class attaches the file under the given field
     * name and posts it. Both uploads in this class use the field name "photo".
     */
    private void uploadFile2(String url, RequestParams params, File file, String name,
            AsyncHttpResponseHandler responseCallback) {
        uploadFile(url, addDefaultParams(params), file, name, responseCallback);
    }

    /**
     * レスポンスからレスポンスデータ（JSONをパースしたMap）を取得する。
     */
    @SuppressWarnings("unchecked")
    public static Object getResponse(HashMap response) {
        // Returns the value under "response", or null when the map has no such key; no type check
        // is made on it.
        return response.get("response");
    }
    
    /**
     * レスポンスからエラーメッセージを取得する。
     */
    public static String getErrorMessage(HashMap response) {
    	return ApiHelper.getErrorMessage(response);
    }

    /**
     * レスポンスがエラーかどうかをチェックする。
     */
    public static boolean hasError(HashMap response) {
    	return ApiHelper.isError(response);
    }
    
    /**
     * Each request gets its own wrapper holding this client and the caller's callback. No method
     * here hands the caller's callback to the base class directly.
     */
    private AsyncHttpResponseHandler createCallback(ApiCallback callback) {
        return new ResponseCallback(this, callback);
    }

    /**
     * Does nothing unless context is an Activity. Otherwise it re-initialises the services, asks
     * the server to drop a stored push token, resets the user fields of UserSession, and empties
     * the feed, news and friend caches and all four DAOs. It then closes the activity with result
     * -11 and starts MainActivity.
     */
    public final void logout() {
    	if (context instanceof Activity) {
	    	Activity activity = (Activity) context;
	        
	        My365Application.initServices();
	        
	        // On API level 8 and above, context must also be a MainScreen, because the cast below
	        // throws ClassCastException otherwise.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        	String registrationId = ((MainScreen) context).getPreferences().getString("registrationId");
	            // The unregister request is built now, while the session cookie still exists, so
	            // addDefaultParams puts the current session id in api_token. The cookies are
	            // cleared only later, from the callback.
	            if (registrationId != null) {
	            	// BaseApiClient.clearCookies() is reached only through UnregisterCallback.b(). It
	            	// therefore runs only when a registration id was stored, and only after that
	            	// request finishes.
	            	unregisterToken(registrationId, new UnregisterCallback(this));
	            }
	        }
	        
	        // Each field is reset one by one: userId to -1 and the rest to null or false. A field
	        // added to UserSession later is not reset unless a line is added here.
	        UserSession userSession = UserSession.getInstance();
	        
	        userSession.setScreenName(null);
	        userSession.setPassword(null);
	        // setLoggedIn is static. Login and register set it to true.
	        UserSession.setLoggedIn(false);
	        userSession.setUserId(-1);
	        userSession.setAvatarUrl(null);
	        userSession.setEmail(null);
	        userSession.setPublicProfile(false);
	        userSession.setFacebookConnected(false);
	        userSession.setTwitterConnected(false);
	        userSession.clearPendingChanges();
	        userSession.setDescription(null);
	        // These run after the session fields are reset. The in-memory feed, news and friend
	        // lists are emptied, and the user, diary, like and comment DAOs delete all their rows.
	        DiaryFeed.getInstance().clear();
	        NewsCache.getInstance().clear();
	        FriendListCache.getInstance().clear();
	        UserDao.getInstance().deleteAll();
	        DiaryDao.getInstance().deleteAll();
	        LikeDao.getInstance().deleteAll();
	        CommentDao.getInstance().deleteAll();
	
	        // setResult has to come before finish() for the result to reach the calling activity.
	        // MainActivity is then started from the finishing activity.
	        activity.setResult(-11);
	        activity.finish();
	
	        Intent intent = new Intent(activity, MainActivity.class);
	        activity.startActivity(intent);
    	}
    }
    
    /**
     * Looks for a nested map under "notification" in a parsed response. A response without one is
     * ignored.
     */
    public final void handleNotification(HashMap response) {
        @SuppressWarnings("unchecked")
        HashMap notification = (HashMap) response.get("notification");
        if (notification != null) {
            showNotification(notification);
        }
    }

    /**
     * Opens the page only when "url" is present and NotificationWebActivity.isOpen()
     * returns false. markOpen() runs before the new activity starts.
     */
    public final void showNotification(HashMap notification) {
        // The value is cast to String, so a "url" of any other type throws ClassCastException.
        String url = (String) notification.get("url");
        
        if (url != null && !NotificationWebActivity.isOpen()) {
        	NotificationWebActivity.markOpen();
            Intent intent = new Intent(context, NotificationWebActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Repoints the client at another screen. logout, showNotification and any later activity start
     * use whatever was set last.
     */
    public final void setContext(final Context context) {
        this.context = context;
    }

	/**
     * 新着日記を取得します。
	 * <pre>
	 * tagId が正のときだけ tag_id と since_id を送ります。
	 * </pre>
     * @param tagId
     * @param sinceId
     * @param callback
     */
    public final void getNewDiaries(int tagId, String sinceId, ApiCallback callback) {
        // Every request method builds a new RequestParams, so no field carries over from one call
        // to the next.
        RequestParams params = new RequestParams();
        // Without a positive tag, since_id is dropped as well, so sinceId has no effect. For
        // example, tagId 0 or -1 sends only include plus the defaults.
        if (tagId > 0) {
            params.put("tag_id", String.valueOf(tagId));
            params.put("since_id", sinceId);
        }
        // Every request method in this class sends include=html alongside its own fields.
        params.put("include", "html");

        sendGet("api/new", params, createCallback(callback));
    }

    /**
     * 注目の日記を取得します。
     * @param callback
     */
    public final void getInteresting(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        sendGet("api/interesting", params, createCallback(callback));
    }
    
    /**
     * 人気日記を取得します。
     * @param tagId
     * @param callback
     */
    public final void getPopular(int tagId, ApiCallback callback) {
        RequestParams params = new RequestParams();
        // With tagId 0 or below, the request carries no tag_id at all.
        if (tagId > 0) {
            params.put("tag_id", String.valueOf(tagId));
        }
        params.put("include", "html");

        sendGet("api/popular", params, createCallback(callback));
    }

    /**
     * お気に入りを取得します。
     * @param callback
     */
    public final void getStars(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        sendGet("api/star", params, createCallback(callback));
    }

    /**
     * フィードを取得します。
     * @param diaryIds
     * @param count
     * @param callback
     */
    public final void getFeed(String diaryIds, int count, ApiCallback callback) {
        RequestParams params = new RequestParams();
        // diaryIds is sent exactly as the caller formatted it. A count of 20 goes out as limit=20.
        params.put("diary_ids", diaryIds);
        params.put("limit", Integer.toString(count));
        params.put("include", "html");

        sendGet("api/feed", params, createCallback(callback));
    }

    /**
     * 1ヶ月分の日記を取得します。
     * @param id
     * @param month
     * @param callback
     */
    public final void getCalendar(int id, String month, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("month", month);
        // addon is always sent as 1, whatever the caller passes.
        params.put("addon", Integer.toString(1));
        params.put("include", "html");

        sendGet("api/calendar", params, createCallback(callback));
    }

    /**
     * 最後に日記を書いた日付を取得します。
     * @param userId
     * @param callback
     */
    public final void getLastDiaryDate(int userId, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Integer.toString(userId));
        params.put("include", "html");

        sendGet("api/last_diary_date", params, createCallback(callback));
    }

    /**
     * お知らせの件数を取得します。
     * @param callback
     */
    public final void getNewsCount(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        sendGet("api/news_count", params, createCallback(callback));
    }
    /**
     * ユーザの情報を取得します。
     * @param id
     * @param callback
     */
    public final void getUser(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        sendGet("api/user", params, createCallback(callback));
    }

    /**
     * ユーザをフォローします。
     * @param id
     * @param callback
     */
    public final void follow(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        // Writes use sendPost and reads use sendGet. State-changing calls therefore get the
        // 60-second timeout, and reads get the 10-second one.
        sendPost("api/follow", params, createCallback(callback));
    }


    /**
     * ユーザのフォローを解除します。
     * @param id
     * @param callback
     */
    public final void unfollow (int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        sendPost("api/unfollow", params, createCallback(callback));
    }
    
    /**
     * ユーザのフォローリストを取得します。
     * @param id
     * @param callback
     */
    public final void getFollowing(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        sendGet("api/following", params, createCallback(callback));
    }
    
    /**
     * ユーザのフォロワーを取得します。
     * @param id
     * @param callback
     */
    public final void getFollowers(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        sendGet("api/follower", params, createCallback(callback));
    }
    
    /**
     * フォローリクエスト一覧を取得します。
     * @param callback
     */
    public final void getFollowRequests(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        // api/follow_request serves both listing (GET here) and sending (POST in
        // sendFollowRequest). Only the HTTP method and the id field tell them apart.
        sendGet("api/follow_request", params, createCallback(callback));
    }

    /**
     * フォローリクエストを送ります。
     * @param id
     * @param callback
     */
    public final void sendFollowRequest(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        sendPost("api/follow_request", params, createCallback(callback));
    }

    /**
     * フォローリクエストを取り消します。
     * @param id
     * @param callback
     */
    public final void deleteFollowRequest(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        sendPost("api/delete_follow_request", params, createCallback(callback));
    }
    
    /**
     * フォローリクエストを許可します。
     * @param id
     * @param callback
     */
    public final void acceptFollowRequest(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        sendPost("api/accept_follow_request", params, createCallback(callback));
    }
    
    /**
     * フォローリクエストを[あとで]状態にします。
     * @param id
     * @param callback
     */
    public final void ignoreFollowRequest(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        sendPost("api/ignore_follow_request", params, createCallback(callback));
    }

    /**
     * ブロックします。
     * @param id
     * @param callback
     */
    public final void block(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        sendPost("api/block", params, createCallback(callback));
    }

    /**
     * フィルタ一覧を取得します。
     * @param callback
     */
    public final void getFilters(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        sendGet("api/filter", params, createCallback(callback));
    }

    /**
     * フィルタを取得します。
     * @param id
     * @param callback
     */
    public final void getFilter(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        // Shares api/filter with getFilters; only the id field distinguishes this call.
        sendGet("api/filter", params, createCallback(callback));
    }


    /**
     * ロックされたフィルタ一覧を取得します。
     * @param callback
     */
    public final void getLockedFilters (ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        sendGet("api/locked_filter", params, createCallback(callback));
    }
    
    /**
     * ブロックを解除します。
     * @param id
     * @param callback
     */
    public final void deleteBlock(int id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Integer.toString(id));
        params.put("include", "html");

        sendPost("api/delete_block", params, createCallback(callback));
    }

    /**
     * タグ一覧を取得します。
     * @param type
     * @param callback
     */
    public final void getTags(String type, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("include", "html");

        sendGet("api/tag", params, createCallback(callback));
    }

    /**
     * お知らせを取得します。
     * @param type
     * @param page
     * @param callback
     */
    public final void getNews(String type, int page, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        // page is sent as its decimal string; page 2 becomes page=2.
        params.put("page", String.valueOf(page));
        params.put("include", "html");

        sendGet("api/news", params, createCallback(callback));
    }

    /**
     * 公開状態を更新します。
     * @param status
     * @param callback
     */
    public final void updateStatus(String status, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("status", status);
        params.put("include", "html");

        sendPost("api/status", params, createCallback(callback));
    }    
    
    /**
     * 日記を投稿します。
     * @param file
     * @param text
     * @param dateStr
     * @param param
     * @param filterId
     * @param tagId
     * @param comment
     * @param callback
     */
    public final void postDiary(File file, String text, String dateStr, HashMap param, int filterId, int tagId, String comment, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("text", text);
        params.put("date", dateStr);
        // twitter, facebook and mixi must each be present in param as a Boolean. A missing key
        // unboxes null and throws NullPointerException before anything is sent. true becomes "1"
        // and false becomes "0".
        params.put("twitter", (Boolean) param.get("twitter") ? "1" : "0");
        params.put("facebook", (Boolean) param.get("facebook") ? "1" : "0");
        params.put("mixi", (Boolean) param.get("mixi") ? "1" : "0");
        params.put("filter_id", Integer.toString(filterId));
        params.put("tag_id", Integer.toString(tagId));
        // When comment is null, the field is left out entirely rather than sent empty.
        if(comment != null){
        params.put("comment", comment);
        }
        params.put("include", "html");

        // The diary goes out as a multipart upload with the image under "photo". If the file
        // cannot be opened, the base class sends nothing.
        uploadFile2("api/diary", params, file, "photo", createCallback(callback));
    }
    /**
     * 日記詳細を取得します。
     * @param id
     * @param callback
     */
    public final void getDiary(long id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        // Diary ids are longs here, while user and filter ids elsewhere in this class are ints.
        params.put("id", Long.toString(id));
        params.put("include", "html");

        sendGet("api/diary", params, createCallback(callback));
    }

    /**
     * 日記を削除します。
     * @param id
     * @param callback
     */
    public final void deleteDiary(long id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Long.toString(id));
        params.put("include", "html");

        sendPost("api/delete_diary", params, createCallback(callback));
    }
    
    /**
     * 日記の日付を編集します。
     * @param id
     * @param date
     * @param callback
     */
    public final void editDiaryDate(long id, Date date,  ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Long.toString(id));
        // A new formatter is made on each call and uses the device's default time zone. It writes
        // year, month and day separated by hyphens, and the time of day is dropped.
        params.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date));
        params.put("include", "html");

        sendPost("api/edit_diary", params, createCallback(callback));
    }

    /**
     * 日記の本文を編集します。
     * @param id
     * @param text
     * @param callback
     */
    public final void editDiaryText(long id, String text,  ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Long.toString(id));
        params.put("text", text);
        params.put("include", "html");

        // Uses the same endpoint as editDiaryDate. Each of the two calls sends only the field it
        // changes, next to id.
        sendPost("api/edit_diary", params, createCallback(callback));
    }

    /**
     * 日記のコメントを取得します。
     * @param diaryId
     * @param callback
     */
    public final void getComments(long diaryId, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("diary_id", String.valueOf(diaryId));
        params.put("include", "html");

        // api/comment is read with GET here and written with POST in postComment.
        sendGet("api/comment", params, createCallback(callback));
    }

    /**
     * 日記にコメントを送信します。
     * @param diaryId
     * @param text
     * @param callback
     */
    public final void postComment(long diaryId, String text, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("diary_id", String.valueOf(diaryId));
        params.put("text", text);
        params.put("include", "html");

        sendPost("api/comment", params, createCallback(callback));
    }

    /**
     * 日記にいいねをつけます。
     * @param id
     * @param callback
     */
    public final void like(long id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(id));
        params.put("include", "html");

        // api/like is written here with POST and read with GET in getLikes.
        sendPost("api/like", params, createCallback(callback));
    }

    /**
     * 日記についたいいねを取り消します。
     * @param id
     * @param callback
     */
    public final void unlike(long id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(id));
        params.put("include", "html");

        sendPost("api/unlike", params, createCallback(callback));
    }

    /**
     * 日記いいねを取得します
     * @param id
     * @param callback
     */
    public final void getLikes(long id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(id));
        params.put("include", "html");

        sendGet("api/like", params, createCallback(callback));
    }
    
    /**
     * 日記に足あとを残します。
     * @param id
     * @param callback
     */
    public final void leaveFootprint(long id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", Long.toString(id));
        params.put("include", "html");

        sendPost("api/footprint", params, createCallback(callback));
    }

    /**
     * 日記のコメントを削除します。
     * @param id
     * @param callback
     */
    public final void deleteComment(long id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(id));
        params.put("include", "html");
        sendPost("api/delete_comment", params, createCallback(callback));
    }

    /**
     * お知らせを開封済みにします。
     * @param id
     * @param callback
     */
    public final void openNews(Long id, ApiCallback callback) {
        RequestParams params = new RequestParams();
        // String.valueOf on a null Long yields the text "null", so a null id is still sent as that
        // string.
        params.put("id", String.valueOf(id));
        params.put("include", "html");
        sendPost("api/open_news", params, createCallback(callback));
    }

    /**
     * スクリーン名でユーザの情報を取得します。
     * @param screenName
     * @param callback
     */
    public final void getUserByScreenName(String screenName, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("screen_name", screenName);
        params.put("include", "html");

        // Same endpoint as getUser, but keyed by screen_name instead of id.
        sendGet("api/user", params, createCallback(callback));
    }

    /**
     * ユーザ検索します。
     * @param screenName
     * @param callback
     */
    public final void searchUser(String screenName, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("screen_name", screenName);
        params.put("include", "html");

        sendGet("api/search_user", params, createCallback(callback));
    }

    /**
     * スクリーン名の候補を取得します。
     * @param screenName
     * @param birthday
     * @param callback
     */
    public final void suggestScreenName(String screenName, String birthday, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("screen_name", screenName);
        params.put("birthday", birthday);
        params.put("include", "html");

        sendGet("api/suggest_screen_name", params, createCallback(callback));
    }

    /**
     * Facebookフレンド一覧を取得します。
     * @param callback
     */
    public final void getFacebookFriends(ApiCallback callback) {
        RequestParams params = new RequestParams();
        // use_my365 is fixed at 1 for both the Facebook and the Twitter friend lists.
        params.put("use_my365", "1");
        params.put("include", "html");

        sendGet("api/facebook_friend", params, createCallback(callback));
    }


    /**
     * Twitterフレンド一覧を取得します。
     * @param callback
     */
    public final void getTwitterFriends(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("use_my365", "1");
        params.put("include", "html");

        sendGet("api/twitter_friend", params, createCallback(callback));
    }

    /**
     * おすすめユーザを取得します。
     * @param callback
     */
    public final void getRecommendedFriends(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        sendGet("api/recommended_friend", params, createCallback(callback));
    }

    /**
     * 連携先のプロフィールを取得します。
     * @param from
     * @param callback
     */
    public final void getSocialProfile(String from, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("from", from);
        params.put("include", "html");

        sendGet("api/social_profile", params, createCallback(callback));
    }

    /**
     * スクリーン名を更新します。
     * @param screenName
     * @param callback
     */
    public final void updateScreenName(String screenName, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("screen_name", screenName);
        params.put("include", "html");

        sendPost("api/screen_name", params, createCallback(callback));
    }


    /**
     * Twitterと連携します。
     * @param twitterId
     * @param twitterAccessToken
     * @param twitterAccessTokenSecret
     * @param isFollow
     * @param callback
     */
    public final void connectTwitter(long twitterId, String twitterAccessToken, String twitterAccessTokenSecret, boolean isFollow, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("twitter_id", Long.toString(twitterId));
        params.put("oauth_token", twitterAccessToken);
        params.put("oauth_token_secret", twitterAccessTokenSecret);
        // The follow flag is sent as "1" or "0".
        params.put("follow", isFollow ? "1" : "0");
        params.put("include", "html");

        sendPost("api/connect_twitter", params, createCallback(callback));
    }

    /**
     * Twitter連携を解除します。
     * @param callback
     */
    public final void disconnectTwitter(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        sendPost("api/disconnect_twitter", params, createCallback(callback));
    }

    /**
     * Facebookと連携します。
     * @param facebookAccessToken
     * @param callback
     */
    public final void connectFacebook(String facebookAccessToken, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("access_token", facebookAccessToken);
        params.put("include", "html");

        sendPost("api/connect_facebook", params, createCallback(callback));
    }

    /**
     * Facebook連携を解除します。
     * @param callback
     */
    public final void disconnectFacebook(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        sendPost("api/disconnect_facebook", params, createCallback(callback));
    }    
    
    /**
     * Mixiと連携します。
     * @param accessToken
     * @param refreshToken
     * @param callback
     */
    public final void connectMixi(String accessToken, String refreshToken, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("refresh_token", refreshToken);
        params.put("include", "html");

        sendPost("api/connect_mixi", params, createCallback(callback));
    }

    /**
     * Mixi連携を解除します。
     * @param callback
     */
    public final void disconnectMixi(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        sendPost("api/disconnect_mixi", params, createCallback(callback));
    }

    /**
     * thumbnailを削除します。
     * @param callback
     */
    public final void deleteThumbnail(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");

        sendPost("api/delete_thumbnail", params, createCallback(callback));
    }
    
    /**
     * thumbnailを登録します。
     * @param file
     * @param callback
     */
    public final void uploadThumbnail(File file, ApiCallback callback) {
        RequestParams params = new RequestParams();
        // api/thumbnail takes either an uploaded file with from=data, as here, or a caller-chosen
        // from value with no file, as in setThumbnailFrom.
        params.put("from", "data");
        params.put("include", "html");

        uploadFile2("api/thumbnail", params, file, "photo", createCallback(callback));
    }    
    
    /**
     * 連携先の画像でthumbnailを登録します。
     * @param from
     * @param callback
     */
    public final void setThumbnailFrom(String from, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("from", from);
        params.put("include", "html");

        sendPost("api/thumbnail", params, createCallback(callback));
    }

    /**
     * フレンドを一括フォローします。
     * @param from
     * @param callback
     */
    public final void followAllFriends(String from, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("from", from);
        params.put("include", "html");

        sendPost("api/follow_all_friends", params, createCallback(callback));
    }

    /**
     * メールアドレスを送信します。
     * @param mail
     * @param callback
     */
    public final void updateMail(String mail, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("mail", mail);
        params.put("include", "html");
        sendPost("api/mail", params, createCallback(callback));
    }

    /**
     * 自己紹介とuserのlanguageを登録します。
     * @param description
     * @param language
     * @param callback
     */
    public final void updateProfile(String description, String language, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("description", description);
        params.put("language", language);
        params.put("include", "html");
        sendPost("api/profile", params, createCallback(callback));
    }
    /**
     * ユーザパスワードを変更します。
     * @param oldPassword
     * @param newPassword
     * @param callback
     */
    public final void changePassword(String oldPassword, String newPassword, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("current_password", oldPassword);
        params.put("new_password", newPassword);
        params.put("include", "html");

        sendPost("api/password", params, createCallback(callback));
    }

    /**
     * ユーザパスワードを変更します。
     * @param newPassword
     * @param userId
     * @param accessToken
     * @param refreshToken
     * @param callback
     */
    public final void resetPassword(String newPassword, Long userId, String accessToken, String refreshToken, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("new_password", newPassword);
        // Unlike changePassword, no current password goes to api/password; user_id and the two
        // tokens are sent instead. A null userId goes out as "null".
        params.put("user_id", String.valueOf(userId));
        params.put("access_token", accessToken);
        params.put("refresh_token", refreshToken);
        params.put("include", "html");

        sendPost("api/password", params, createCallback(callback));
    }
    /**
     * ユーザ登録をします。成功した場合は自動でログインされます。
     * @param screenName
     * @param password
     * @param callback
     */
    public final void register(String screenName, String password, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("screen_name", screenName);
        params.put("password", password);
        params.put("include", "html");

        // RegisterCallback is used in place of the generic wrapper and receives this client and
        // the caller's callback.
        sendPost("api/register", params, new RegisterCallback(this, callback));
    }

    /**
     * ログインします。
     * @param user
     * @param password
     * @param callback
     */
    public final void login(String user, String password, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("user", user);
        params.put("password", password);
        params.put("include", "html");

        // The screen name or mail address goes in the "user" field. On success, LoginCallback
        // fills UserSession and calls registerGcm before the caller's callback runs.
        sendPost("api/login", params, new LoginCallback(this, callback));
    }

    /**
     * 通知設定情報を更新します。
     * @param param
     * @param callback
     */
    public final void updateNotificationSettings(HashMap param, ApiCallback callback) {
        RequestParams params = new RequestParams();
        // Every key must be a String and every value a Boolean, or the cast or the unboxing
        // throws. An empty map sends only include and the defaults. Example: {comment=true,
        // like=false} sends comment=1 and like=0.
        for (Object key : param.keySet()) {
            params.put((String)key, (Boolean) param.get(key) ? "1" : "0");
        }
        params.put("include", "html");
        sendPost("api/notification", params, createCallback(callback));
    }

    /**
     * 通知設定情報を取得します。
     * @param callback
     */
    public final void getNotificationSettings(ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("include", "html");
        sendGet("api/notification", params, createCallback(callback));
    }

    /**
     * プッシュ通知のトークンを登録します。
     * @param token
     * @param lang
     * @param callback
     */
    public final void registerToken(String token, String lang, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("language", lang);
        params.put("include", "html");
        // The token is registered with the language passed in, not with AppConfig.language,
        // although the defaults also send lang.
        sendPost("api/c2dmtoken", params, createCallback(callback));
    }

    /**
     * プッシュ通知のトークンを削除します。
     * @param token
     * @param callback
     */
    public final void unregisterToken(String token, ApiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("include", "html");
        // logout calls this with the registration id kept in the preferences.
        sendPost("api/delete_c2dmtoken", params, createCallback(callback));
    }
    
    /**
     * 端末のGoogleアカウントを確認し、プッシュ通知の登録を行います。
     */
    public static void registerGcm() {
		// Static, so it works from the current activity of My365Application rather than from a
		// client's context. Below API level 8, or when no activity is current, nothing happens.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	Activity activity = My365Application.getCurrentActivity();
        	String[] accountList = null;
	        
	        if (activity != null) {
	        	ArrayList<String> accountsHasGoogle = new ArrayList<String>();
	        	for (Account account : AccountManager.get(activity).getAccounts()) {
				    // Only accounts of type com.google are counted.
				    if (account.type.equals("com.google")) {
				    	accountsHasGoogle.add(account.name);
				    }
				}
	        	// The array has exactly the number of matching accounts. Zero Google accounts
	        	// therefore gives a non-null empty array, unlike the null left when no activity is
	        	// current.
	        	accountList = new String[accountsHasGoogle.size()];
	        	accountsHasGoogle.toArray(accountList);
	        }
	        
	        // With no Google account, the flag is stored as false and a long toast says that
	        // notices cannot be used. No registration is tried.
	        if (accountList != null && accountList.length==0) {
	        	((MainScreen) activity).getPreferences().putBoolean("googleAccount", false);
	        	Toast.makeText(activity, "端末にGoogleアカウントが設定されていないため、お知らせ機能を使用できません。", Toast.LENGTH_LONG).show();
	        } else if (accountList != null) {
	        	// With one or more accounts, the first account's name is stored and the flag is
	        	// set to true before GCM registration. The current activity must be a MainScreen
	        	// for these casts.
	        	String accountName = accountList[0];
	        	((MainScreen) activity).getPreferences().putBoolean("googleAccount", true);
	            ((MainScreen) My365Application.getCurrentActivity()).getPreferences().putString("accountName", accountName);
				try {
		        	GoogleCloudMessaging.getInstance(My365Application.getCurrentActivity().getApplicationContext())
					.register("YOUR_GCM_SENDER_ID");
				} catch (IOException e) {
				}
	        }
		}
    }
}
