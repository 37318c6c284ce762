/*
 * Base activity for web-backed screens. It forwards messages, dialogs, loading indicators, camera,
 * SNS and URL handling to an ActivityDelegate, and it manages a main web view, a temporary web
 * view and the fragment back stack. Subclasses set layoutId, menuId, reloadOnResume, defaultUrl
 * and themeId in their constructors. onCreate reads these to style and lay out the screen, and
 * onResume uses them to decide what to load or reload. onCreate also unpacks a bundled font to
 * storage on a background thread, and fetchLastDiaryDate fills lastDiaryDate, which the diary
 * camera menu item checks.
 */
package in.my365.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import in.my365.My365Application;
import in.my365.R;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;
import in.my365.fragment.ConfigFragment;
import in.my365.fragment.SearchFriendFragment;
import in.my365.c.MainScreen;
import in.my365.util.AppStorage;
import in.my365.util.BitmapRecycler;
import in.my365.util.NoOpCallback;
import in.my365.util.SecurePrefs;
import in.my365.util.UrlParser;
import in.my365.util.UserSession;
import in.my365.view.MyWebView;
import in.my365.view.TemporaryWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.cyberagent.AMoAdView;

public class MyActivity extends SherlockFragmentActivity implements DialogInterface.OnClickListener, View.OnLongClickListener, MainScreen {
	public static void noop() {
	}

	public static void noopAlt() {
	}

	/**
	 * Built during construction, so it exists before onCreate. The extras it holds are read only
	 * after delegate.onCreate() has run.
	 */
	protected ActivityDelegate delegate = new ActivityDelegate(this);
	/**
	 * Main web view, which subclasses attach through setWebView after super.onCreate. It is null
	 * until then, and the code here checks for null before using it.
	 */
	protected MyWebView webView = null;
	/**
	 * Read from the boolean extra "externalUrl" in onCreate. It stays false when the extra is
	 * absent.
	 */
	protected boolean externalUrl = false;
	protected Menu optionsMenu = null;

	// ===== Definitions when using layout template =========

	protected int layoutId = R.layout.template;
	/**
	 * Menu resource that onPrepareOptionsMenu inflates each time the menu is prepared. Subclasses
	 * replace it in their constructors.
	 */
	protected int menuId = R.menu.main_menu;
	/**
	 * After the first resume, true reloads the main web view on each resume, while false reloads
	 * only the temporary web view.
	 */
	protected boolean reloadOnResume = true;
	/**
	 * Set on the first onResume whether or not a URL was loaded, so the "url" extra is loaded at
	 * most once per instance.
	 */
	protected boolean urlLoaded = false;
	/**
	 * Loaded by loadDefaultUrl into the temporary web view, not the main one.
	 */
	protected String defaultUrl = "file:///android_asset/html/empty.html";
	/**
	 * A style applied before the layout is set, when not 0.
	 */
	protected int themeId = 0;
	protected boolean finishOnBack = true;
	/**
	 * The page URL last recorded with setPageUrl.
	 */
	protected String pageUrl = null;

	public int getMenuId() {
		return menuId;
	}

	/**
	 * Passed to the temporary web view's setQuality only in onCreate, so it must be set before
	 * onCreate runs to have any effect.
	 */
	protected int quality = 75;

	protected TemporaryWebView temporaryWebView = null;
	/**
	 * Last diary date in yyyy-MM-dd form, filled by fetchLastDiaryDate. It is null until that
	 * response arrives.
	 */
	protected String lastDiaryDate = null;

	/**
	 * Captured when the activity object is built. popBackStack and popFirstBackStackEntry work on
	 * it.
	 */
	protected FragmentManager fragmentManager = this.getSupportFragmentManager();
	/**
	 * Set when popping the back stack throws IllegalStateException.
	 */
	protected boolean stateLost = false;

	public final void startGetImage(int requestCode, Date date) {
		delegate.startGetImage(requestCode, date);
	}

	/**
	 * MyActivity itself implements only the dialog click listener, so the view is bound only when
	 * a subclass also implements View.OnClickListener. A null view is ignored.
	 */
	protected final void bindClickListener(View view) {
		if (view != null) {
			if (this instanceof View.OnClickListener) {
				view.setOnClickListener((View.OnClickListener) this);
			}
		}
	}

	public final void loadSnsSettings(NoOpCallback callback) {
		delegate.loadSnsSettings(callback);
	}

	/**
	 * Prefers cached content over the network, with an application cache of 16 MiB (16 × 1024 ×
	 * 1024 = 16777216 bytes) in the app's "cache" directory. Passing null clears the field without
	 * touching any settings.
	 */
	public final void setWebView(final MyWebView webView) {
		this.webView = webView;
		if (this.webView != null) {
			this.webView.getSettings().setAppCacheEnabled(true);
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			this.webView.getSettings().setAppCacheMaxSize(16777216L);
			this.webView.getSettings().setAppCachePath(AppStorage.getDirPath("cache"));
			this.webView.getSettings().setAllowFileAccess(true);
		}
	}

	public final void setTemporaryWebView(final TemporaryWebView webView) {
		this.temporaryWebView = webView;
	}

	/**
	 * The message goes to the delegate, not to the action bar.
	 */
	@Override
	public final void showMessage(String message) {
		delegate.showMessage(message);
	}

	public final void showDialog(String title, String actionText, String otherText, DialogInterface.OnClickListener actionListener,
			DialogInterface.OnClickListener otherListener) {
		delegate.showAlertDialog(title, actionText, otherText, actionListener, otherListener);
	}

	public final void startCamera(Date date) {
		delegate.startCamera(date);
	}

	/**
	 * Do action related to url. Subclass can not override this function.
	 */
	public final boolean handleRequest(final UrlParser url) {
		// Calls the delegate directly, so a subclass override of handleAction does not change what
		// this does.
		return delegate.openUrl(url);
	}

	/**
	 * Overridable wrapper for handling urls, same as <code>handleRequest</code>.
	 */
	public boolean handleAction(final UrlParser url) {
		return delegate.openUrl(url);
	}

	@Override
	public final void showLoading() {
		delegate.startLoading();
	}

	/**
	 * Shows the logo as the home icon without making it clickable or showing the up arrow, then
	 * sets the title text.
	 */
	public final void setTitleAndLogo(final String text) {
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		getSupportActionBar().setLogo(R.drawable.logo);
		super.setTitle(text);
	}

	public final boolean showFragment(UrlParser url) {
		return delegate.showFragment(url);
	}

	@Override
	public final void hideLoading() {
		delegate.stopLoading();
	}

	public final void connectSns(String sns) {
		delegate.connectSns(sns);
	}

	@Override
	public final SecurePrefs getPreferences() {
		return My365Application.prefStore;
	}

	protected final void openUrl(String url) {
		// Goes through handleAction rather than handleRequest, so a subclass override of
		// handleAction also applies to string URLs.
		handleAction(new UrlParser(url));
	}

	@Override
	public final ApiClient getApiClient() {
		return delegate.api;
	}

	public final boolean showFragmentSafely(String url) {
		return delegate.showFragmentSafely(new UrlParser(url));
	}

	@Override
	public File getCacheDir() {
		// Returns the application context's cache directory instead of the activity's own.
		return getApplicationContext().getCacheDir();
	}

	public final MyWebView getWebView() {
		return webView;
	}

	public final TemporaryWebView getTemporaryWebView() {
		return temporaryWebView;
	}

	/**
	 * The page the web view shows, or the recorded page URL when there is no web view.
	 */
	public final String getCurrentUrl() {
		return (webView != null && webView.getUrl() != null) ? webView.getUrl() : pageUrl;
	}

	public final void setPageUrl(String url) {
		pageUrl = url;
	}

	/**
	 * Shows the second ad view again, which a page fragment hides when it stops, and asks it for a
	 * new ad.
	 */
	public final void refreshAds() {
		AMoAdView adView = (AMoAdView) findViewById(R.id.myAdView2);
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
			adView.requestFreshAd();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled result reaches neither the delegate nor the superclass.
		if (resultCode != RESULT_CANCELED) {
			delegate.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button starts the camera for the current date. Other buttons do
		// nothing here.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			startCamera(new Date());
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView so the layout is
		// inflated with it.
		if (themeId != 0) {
			setTheme(themeId);
		}
		// delegate.onCreate() must run before delegate.extras is read below.
		super.onCreate(savedInstanceState);
		delegate.onCreate();

		// Every screen built on this class is fixed to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(layoutId);

		if (delegate.extras != null) {
			if (delegate.extras.containsKey("externalUrl")) {
				externalUrl = delegate.extras.getBoolean("externalUrl");
			}
		}

		// Layouts without a temporary web view leave this null, and each use below checks for
		// that.
		temporaryWebView = (TemporaryWebView) findViewById(R.id.temporaryWebView);

		if (temporaryWebView != null) {
			temporaryWebView.setQuality(quality);
		}

		// The font lives in the app's storage root, and whether the file exists decides if
		// unpacking runs.
		String path = AppStorage.getDirPath("") + "HuiFont29.ttf";

		File file = new File(path);

		// Unpack the bundled font once if it is not on storage yet
		if (!file.exists()) {
			// Unpacking runs on a new thread so reading the asset zip does not hold up onCreate.
			// Nothing waits for it to finish.
			new Thread(new Runnable() {
				final public void run() {
					// Without ready external storage nothing is written, and a later start tries
					// again because the file is still absent.
					if (AppStorage.isExternalStorageReady()) {
						try {
							InputStream is = getResources().getAssets().open("HuiFont29.zip", AssetManager.ACCESS_BUFFER);
							ZipInputStream zis = new ZipInputStream(is);
							// Only the first entry of the zip is extracted, and it is written
							// under the fixed font name whatever the entry is called.
							ZipEntry ze = zis.getNextEntry();

							if (ze != null) {
								final int BUFFER_SIZE = 1024;
								String path = AppStorage.getDirPath("") + "HuiFont29.ttf";
								FileOutputStream fos = new FileOutputStream(path, false);
								byte[] buffer = new byte[BUFFER_SIZE];
								int bytesRead = 0;
								// read returns -1 at the end of the entry, which ends the loop.
								// Each chunk holds at most 1024 bytes.
								while ((bytesRead = zis.read(buffer, 0, BUFFER_SIZE)) >= 0) {
									fos.write(buffer, 0, bytesRead);
								}
								fos.close();
								zis.closeEntry();

							}

							zis.close();
							is.close();
						} catch (Exception e) {
							// A part-written font is removed, so a later start unpacks it again.
							file.delete();
						}
					}
				}
			}).start();
		}
		// Takes the "my365" branch of setActionBarTitle, giving empty title text with the logo as
		// home icon.
		setActionBarTitle("My365");

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Cleared here because the items are inflated in onPrepareOptionsMenu instead.
		menu.clear();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		com.c.a_2.a().d();
		// Bitmaps in the content view tree are recycled before the superclass tears the activity
		// down.
		BitmapRecycler.recycle(findViewById(android.R.id.content));
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean allowed = false;

		// Only the back key is checked against allowBack. For any other key allowed stays false,
		// and the method returns false without passing the key to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			allowed = allowBack();
			break;
		}

		if (allowed) {
			// When allowed, the result is true even if the superclass did not handle the key.
			return super.onKeyDown(keyCode, event) || allowed;
		} else {
			return allowed;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes every long click routed to this activity, so no further
		// long-press handling runs.
		return true;
	}

	/**
	 * Subclasses return false here to keep the back key event from reaching the superclass.
	 */
	protected boolean allowBack() {
		return true;

	}

	/** Called when the overall system is running low on memory */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every case that breaks reaches the addToBackStack and commit at the end.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		switch (item.getItemId()) {
		case R.id.action_diary_camera:
			// The camera needs the "savedFilter" preference set first. Otherwise a message is
			// shown and the item still counts as handled.
			if (!My365Application.prefStore.getBoolean("savedFilter", false)) {
				showMessage(getString(R.string.diary_must_set_first));
			} else {
				// lastDiaryDate comes from fetchLastDiaryDate in the same yyyy-MM-dd form. While it is
				// null it never matches, so the camera opens directly.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// If today matches lastDiaryDate, the user confirms first, and only the yes button
				// has a listener that starts the camera. Any other date, or a null lastDiaryDate,
				// opens the camera at once.
				String date = dateFormat.format(new Date());
				if (date.equalsIgnoreCase(lastDiaryDate)) {
					showDialog(getString(R.string.diary_retry), getString(R.string.yes), getString(R.string.no),

							new DialogInterface.OnClickListener() {
								final public void onClick(DialogInterface dialog, int which) {
									startCamera(new Date());
								}
							}, null);
					return true;
				} else {
					startCamera(new Date());
					return true;
				}
			}
			return true;

		case R.id.action_setting:
		case R.id.action_setting2:
			// Both settings items put a new ConfigFragment in the container, replacing what is
			// there.
			fragmentTransaction.replace(R.id.container, new ConfigFragment());
			break;

		case R.id.action_search:
		case R.id.action_search2:
			fragmentTransaction.replace(R.id.container, new SearchFriendFragment());
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		// Adding the transaction to the back stack lets the back key or popBackStack undo the
		// replacement.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		return true;
	}

	@Override
	protected void onPause() {
		// The delegate's loading display is dismissed before the superclass pauses.
		delegate.dismissLoading();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		menu.clear();
		// Inflated after clearing on every preparation, so the items always come from the current
		// menuId and never accumulate.
		getSupportMenuInflater().inflate(getMenuId(), menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		delegate.showLoadingIndicator();

		com.c.a_2.a().c();

		com.c.a_2.a().a(this);

		// On the first resume the "url" extra is loaded, if there is one. The temporary web view
		// is reset to defaultUrl first, and the query loads only when a main web view exists.
		if (!urlLoaded) {
			MyWebView webView = MyActivity.this.webView;
			String query = null;

			if (delegate.extras != null) {
				query = delegate.extras.getString("url");
				if (query != null && webView != null) {
					loadDefaultUrl();
					webView.loadUrl(query);
				}
			}

			urlLoaded = true;
		} else if (reloadOnResume) {
			if (MyActivity.this.webView != null) {
				loadDefaultUrl();
				MyActivity.this.webView.reload();
			}

		} else {
			// With reloadOnResume false, as PageActivity sets it, only the temporary web view
			// reloads.
			if (temporaryWebView != null) {
				temporaryWebView.reload();
			}
		}
	}

	/**
	 * A title containing "tag" uses the file tag/<title>.png as logo, so "tag3" loads "tag3.png".
	 * "my365" and "press", in any case, show the default logo with no title text, and "press" also
	 * makes the home button clickable. Any other title is shown as text with the home icon hidden.
	 * A null title changes nothing.
	 */
	public void setActionBarTitle(String title) {
		if (title != null) {
			// The text is cleared first, so only the last branch below shows a title.
			super.setTitle("");
			getSupportActionBar().setHomeButtonEnabled(false);
			if (title.contains("tag")) {
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				File f = AppStorage.getFile("tag", "" + title + ".png");
				try {
					InputStream is = new FileInputStream(f);
					Drawable d = Drawable.createFromStream(is, title);
					getSupportActionBar().setLogo(d);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);

				if (title.equalsIgnoreCase("my365")) {
					getSupportActionBar().setDisplayShowHomeEnabled(true);
				} else if (title.equalsIgnoreCase("press")) {
					getSupportActionBar().setHomeButtonEnabled(true);
					getSupportActionBar().setDisplayShowHomeEnabled(true);
				} else {
					super.setTitle(title);
					getSupportActionBar().setDisplayShowHomeEnabled(false);
				}
				getSupportActionBar().setLogo(R.drawable.logo);
			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The delegate stops before the superclass does.
		delegate.onStop();
		super.onStop();
	}

	public final boolean isExternalUrl() {
		return externalUrl;
	}

	public final Bundle getBundle() {
		return delegate.extras;
	}

	public final boolean popBackStack() {
		// Pops only the top entry, and only when the stack has one. The return value tells whether
		// anything was popped.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStackImmediate();
			return true;
		}
		return false;
	}

	public final boolean popFirstBackStackEntry() {
		boolean result = false;

		try {
			if (fragmentManager.getBackStackEntryCount() != 0) {
				// Popping the bottom entry inclusively removes it and every entry above it, which
				// empties the back stack.
				FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
				if (entry != null) {
					fragmentManager.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					result = true;
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stateLost = true;
		}

		return result;
	}

	private void loadDefaultUrl() {
		if (temporaryWebView != null) {
			temporaryWebView.loadUrl(defaultUrl);
		}
	}

	/**
	 * Stores response.date in lastDiaryDate. If it equals today's yyyy-MM-dd, the alarm is scheduled
	 * right away.
	 */
	protected final void fetchLastDiaryDate() {
		// The user id is read from the shared UserSession when the call is made.
		int userId = UserSession.getInstance().getUserId();

		delegate.api.getLastDiaryDate(userId, new ApiCallback() {
			@Override
			final public void onResponse(HashMap map) {
				// The body is expected under "response", with a "date" value in yyyy-MM-dd form.
				// It is stored before the comparison so the camera menu item sees it.
				HashMap<String, Object> temp = (HashMap<String, Object>) map.get("response");
				MyActivity.this.lastDiaryDate = temp.get("date").toString();
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String date = dateFormat.format(new Date());
				if (date.equalsIgnoreCase(MyActivity.this.lastDiaryDate)) {
					((My365Application) MyActivity.this.getApplication()).scheduleAlarmFromTomorrow();
				}
			}
		});
	}
}
