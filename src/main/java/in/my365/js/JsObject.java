/*
 * Bridge whose @JavascriptInterface methods let pages in the activity's WebView drive the hosting
 * MyActivity. Pages can finish it with a result code, start photo picking, open URLs, show toasts
 * and loading indicators, save preferences, and call the ApiClient for login, registration, logout
 * and notifications. API calls are asynchronous; their callbacks either show the server's error
 * message or store credentials and finish with result 21. Methods that touch the WebView post to
 * the UI thread, since bridge calls from JavaScript arrive on a WebView background thread.
 */
package in.my365.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import in.my365.activity.MyActivity;
import in.my365.activity.SearchFriendActivity;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;
import in.my365.util.JsonUtil;
import in.my365.util.SecurePrefs;
import in.my365.util.UrlParser;
import in.my365.util.UserSession;
import in.my365.view.MyWebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class JsObject {

	protected MyActivity activity;

	public JsObject(MyActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void AppNotification(String urlencode) {
		// The string is parsed by JsonUtil.parseJsonMap and the resulting map is handed to
		// showNotification.
		this.activity.getApiClient().showNotification(
				JsonUtil.parseJsonMap(urlencode));
	}

	@JavascriptInterface
	public void ChoosePhoto(String param) {
		// The date must be a year, month and day joined by hyphens; a string that fails to parse
		// is logged and the method returns without starting the picker, which otherwise starts
		// with request code 110.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(param);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		this.activity.startGetImage(110, date);
	}

	@JavascriptInterface
	public void Exit() {
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.finish();
	}

	@JavascriptInterface
	public void Exit(int code) {
		this.activity.setResult(code);
		this.activity.finish();
	}

	@JavascriptInterface
	public void Exit(boolean code) {
		// true maps to RESULT_OK (-1) and false to RESULT_CANCELED (0).
		int resultCode = (code) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		this.activity.setResult(resultCode);
		this.activity.finish();
	}

	@JavascriptInterface
	public void Login(final String account, final String password) {
		this.activity.getApiClient().login(account, password, new ApiCallback() {
			public final void onResponse(HashMap param) {
				// A server error shows its message and resets the page's loading flag; success
				// saves the password in SecurePrefs and finishes with result 21, and a transport
				// error only resets loading.
				if (ApiClient.hasError(param)) {
					JsObject.this.activity.showMessage(ApiClient
							.getErrorMessage(param));
					JsObject.this.loadingFalse();
				} else {
					SecurePrefs sp = JsObject.this.activity.getPreferences();
					sp.putString("password", password);
					JsObject.this.activity.setResult(21);
					JsObject.this.activity.finish();
				}
			}

			public final void onError(Throwable error) {
				JsObject.this.loadingFalse();
			}
		});
	}

	@JavascriptInterface
	public void Logout() {
		this.activity.getApiClient().logout();
	}

	@JavascriptInterface
	public void OpenUrl(String uriString) {
		UrlParser uri = new UrlParser(uriString);
		this.activity.handleAction(uri);
	}

	@JavascriptInterface
	public void Register(final String account, final String password) {
		// Same success path as Login; a server error only shows its message.
		this.activity.getApiClient().register(account, password, new ApiCallback() {
			public final void onResponse(HashMap param) {
				if (ApiClient.hasError(param)) {
					JsObject.this.activity.showMessage(ApiClient
							.getErrorMessage(param));
				} else {
					SecurePrefs sp = JsObject.this.activity.getPreferences();
					sp.putString("password", password);
					JsObject.this.activity.setResult(21);
					JsObject.this.activity.finish();
				}
			}
		});
	}

	@JavascriptInterface
	public void SavePreference(String key, String value) {
		this.activity.getPreferences().putString(key, value);
	}

	@JavascriptInterface
	public void SelectSearchFriendTab(String tab) {
		if (!(this.activity instanceof SearchFriendActivity))
			return;
	}

	@JavascriptInterface
	public void SetPassword(final String password) {
		// UserSession gets the new password only after a login with the stored screen name and
		// that password succeeds; an error leaves it unchanged.
		final String screenName = UserSession.getInstance().getScreenName();
		this.activity.getApiClient().login(screenName, password, new ApiCallback() {
			public final void onResponse(HashMap param) {
				if (ApiClient.hasError(param)) {
					return;
				} else {
					UserSession.getInstance().setPassword(password);
				}
			}
		});
	}

	@JavascriptInterface
	public void SetScreenName(final String screenName) {
		// Mirrors SetPassword: the new screen name is tried with the stored password and saved
		// only on success.
		final String password = UserSession.getInstance().getPassword();
		this.activity.getApiClient().login(screenName, password, new ApiCallback() {
			public final void onResponse(HashMap param) {
				if (ApiClient.hasError(param)) {
					return;
				} else {
					UserSession.getInstance().setScreenName(screenName);
				}
			}
		});
	}

	@JavascriptInterface
	public void loadingFalse() {
		this.activity.runOnUiThread(new Runnable() {
			public final void run() {
				MyWebView webView = JsObject.this.activity.getWebView();
				// Runs JavaScript in the page to set its global loading variable to false.
				webView.loadUrl("javascript: (function(){loading = false;})();");
			}
		});
	}

	@JavascriptInterface
	public void reaccess() {
		this.activity.runOnUiThread(new Runnable() {
			public final void run() {
				MyWebView view = JsObject.this.activity.getWebView();
				// Reloads the page by loading its current URL again.
				String url = view.getUrl();
				view.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void showToast(String message) {
		Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void startLoadingAnimation() {
		this.activity.showLoading();
	}

	@JavascriptInterface
	public void stopLoadingAnimation() {
		this.activity.hideLoading();
	}

}
