/*
 * The app's main tabbed screen. On create it builds four tabs, sets up the ad view and logs in
 * with the stored credentials. When a screen name is stored, a background thread waits on
 * loginLatch and then, on the UI thread, builds the signed-in screen and acts once on
 * My365Application.pendingBundle; otherwise cookies are wiped and the welcome page opens. Each tab
 * change loads that tab's URL into a fragment, and onStop prunes the local SQLite database when it
 * grows past a size limit. Back presses step through WebView history, then the fragment back
 * stack, then a double-press-to-exit guarded by exitPending.
 */
package in.my365.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ad_stir.AdstirTerminate;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.growthpush.GrowthPush;

import in.my365.AppFonts;
import in.my365.My365Application;
import in.my365.R;
import in.my365.d.NewsCache;
import in.my365.d.DiaryFeed;
import in.my365.network.ApiCallback;
import in.my365.network.BaseApiClient;
import in.my365.fragment.MyFragment;
import in.my365.util.AppConfig;
import in.my365.util.AppStorage;
import in.my365.util.FilterManager;
import in.my365.util.FragmentRouter;
import in.my365.util.SingleToast;
import in.my365.util.TagImageLoader;
import in.my365.util.UrlParser;
import in.my365.util.UserSession;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import jp.co.cyberagent.AMoAdView;
import jp.co.cyberagent.AdCallback;

public class MainActivity extends MyActivity implements TabHost.OnTabChangeListener {

    /**
     * Stays false until setUpSignedInScreen's UI runnable finishes; it selects the menu in
     * getMenuId and makes later setUpSignedInScreen calls only reveal the tab widget.
     */
    boolean showAllTabs = false;
    TabHost tabHost = null;
    /**
     * When true and nothing is left to go back to, allowBack finishes the activity. It is also set
     * after a pending deep link or diary prompt is handled, so a single back press then exits.
     */
    boolean exitPending = false;
    private MyFragment currentFragment = null;
    private boolean containerReady = false;
    /**
     * Count of one, released only by onCreate's first login callback; loginAgain does not touch
     * it.
     */
    CountDownLatch loginLatch = new CountDownLatch(1);

    public MainActivity() {
        super();
        this.layoutId = R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.c.a_2.a().a(getApplicationContext(), "YOUR_APP_KEY");
        com.c.a_2.a().b();

        // setup() must run before any addTab on a TabHost found by id.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabHost.getTabWidget().setDividerDrawable(R.drawable.menu_divider);
        addTab(tabHost, "feedTab");
        addTab(tabHost, "popularTab");
        addTab(tabHost, "newsTab");
        addTab(tabHost, "userTab");
        // The listener is attached after the tabs are added, so selecting the first tab during
        // addTab does not call onTabChanged before login.
        tabHost.setOnTabChangedListener(this);

        AMoAdView adView = (AMoAdView) this.findViewById(R.id.adstirView);
        if (adView != null) {
            adView.setSid(getString(R.string.adstirSid));
            adView.setCallback(new AdCallback() {

                //アドオン側が呼び出すコールバック（アドの取得、表示など）の処理を実装します
                @Override
                public void didReceiveAd() {
                    //アドを受信した（バナーを表示した）タイミングで呼び出されます。
                }

                @Override
                public void didReceiveEmptyAd() {
                    //広告の取得を試みましたが、表示する広告がなかったタイミングで呼び出されます。
                }


                @Override
                public void didFailToReceiveAdWithError() {
                    //広告の取得に失敗したタイミングで呼び出されます。
                }
            });
        }

        if (!AppStorage.isExternalStorageAvailable()) {
            Toast.makeText(this, getString(R.string.error_external_not_found), Toast.LENGTH_LONG).show();
        }

        // Fired asynchronously; an error response clears the stored screen name so the next launch
        // takes the welcome path.
        this.getApiClient().login(UserSession.getInstance().getScreenName(), UserSession.getInstance().getPassword(), new ApiCallback() {

            @Override
            public void onResponse(HashMap apiResponse) {
                if (MainActivity.this.getApiClient().hasError(apiResponse)) {
                    MainActivity.this.getPreferences().putString("screenname", "");
                }
            }

            @Override
            public void onComplete() {
                // setupDone is set before countDown, so a thread released by the latch already
                // sees it as true.
                My365Application.setupDone = true;
                loginLatch.countDown();
            }
        });

        // Reads the session right after the login request is sent, before its response arrives.
        if (UserSession.getInstance().getScreenName() != null && !UserSession.getInstance().getScreenName().equals("")) {
            // session exists
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait until the login request has finished
                    if (My365Application.setupDone) {
                        try {
                            loginLatch.await();
                        } catch (InterruptedException e) {
                        }
                    }

                    if (UserSession.isLoggedIn()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUpSignedInScreen();
                                Bundle bundle = My365Application.pendingBundle;
                                // The request code is removed as soon as it is read, so the
                                // pending bundle is acted on only once. startGetImage fires only when
                                // today's yyyy-MM-dd differs from lastDiaryDate, so at most once per
                                // calendar day.
                                if (bundle.getInt("requestCode") == 140) {
                                    bundle.remove("requestCode");
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    Date now = new Date();
                                    if (!format.format(now).equals(lastDiaryDate)) {
                                        MainActivity.this.startGetImage(140, now);
                                        exitPending = true;
                                    }
                                } else {
                                    String url = bundle.getString("openUrl");
                                    if (url != null) {
                                        exitPending = true;
                                        bundle.remove("openUrl");
                                        showFragment(new UrlParser(url));
                                    }
                                }
                            }
                        });
                    } else {
                        loginAgain();
                    }
                }
            }).start();
        } else {
            // With no session, both the BaseApiClient cookies and the WebView cookie store are wiped
            // before the welcome page opens. CookieSyncManager is created before CookieManager is
            // used.
            CookieSyncManager.createInstance(this);
            BaseApiClient.clearCookies();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            this.openUrl(FragmentRouter.getWelcomeUrl());
        }
    }

    /**
     * Retries the login with the stored credentials. On a network failure only a message is shown.
     * An error response clears the screen name and opens the welcome page, and success runs the
     * same signed-in steps and pending-bundle handling as onCreate.
     */
    final void loginAgain() {
        this.getApiClient().login(UserSession.getInstance().getScreenName(), UserSession.getInstance().getPassword(), new ApiCallback() {

            @Override
            public void onFailure(Throwable e) {
                MainActivity.this.showMessage("connection failed");
            }

            @Override
            public void onResponse(HashMap apiResponse) {
                com.c.a_2.a().a(MainActivity.this);

                com.c.a_2.a().c();

                if (MainActivity.this.getApiClient().hasError(apiResponse)) {
                    MainActivity.this.getPreferences().putString("screenname", "");
                    MainActivity.this.openUrl(FragmentRouter.getWelcomeUrl());
                } else {
                    setUpSignedInScreen();

                    Bundle bundle = My365Application.pendingBundle;
                    if (bundle.getInt("requestCode") == 140) {
                        bundle.remove("requestCode");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date now = new Date();
                        if (!format.format(now).equals(lastDiaryDate)) {
                            MainActivity.this.startGetImage(140, now);
                            exitPending = true;
                        }
                    } else {
                        String url = bundle.getString("openUrl");
                        if (url != null) {
                            exitPending = true;
                            bundle.remove("openUrl");
                            showFragment(new UrlParser(url));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {

        SQLiteDatabase db = My365Application.getDatabase();

        long sizeLimit = AppConfig.maxDatabaseBytes;
        File file = new File(AppStorage.getDirPath("db") + "my365.db");
        long currentSize = (file.exists()) ? file.length() : 0;
        // Pruning runs only once the database file has reached AppConfig.maxDatabaseBytes. A missing
        // file counts as size 0.
        if (currentSize >= sizeLimit) {

            Cursor cursor;
            int recordCount,
                    cutCount;
            // Example: a 10 MB limit with a 12.5 MB file gives ratio 0.8; with 1000 diary rows,
            // cutCount is 1000 - 800 = 200.
            float ratio = (float) sizeLimit / currentSize;
            if (ratio > 1 || ratio < 0) {
                cutCount = 0;
            } else {
                cursor = db.rawQuery("select count(*) from diary", null);
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    cutCount = 0;
                } else {
                    recordCount = cursor.getInt(0);

                    cursor.close();

                    cutCount = recordCount - (int) (recordCount * ratio);
                }
            }

            // Removes the cutCount rows with the lowest _id; a cutCount of 0 gives LIMIT 0 and
            // deletes nothing.
            db.execSQL("delete from diary where _id in (select _id from diary order by _id asc limit ?)", new String[]{String.valueOf(cutCount)});

            // Likes are matched to diaries by diary.id, not _id, so this drops likes whose diary
            // was just deleted or was never stored.
            db.execSQL("delete from like where _id in (select like._id from like left join diary on like.diary_id = diary.id where diary._id is null)");

            // Same orphan rule as for likes, applied to comments.
            db.execSQL("delete from comment where _id in (select comment._id from comment left join diary on comment.diary_id = diary.id where diary._id is null)");

            // Keeps a user row only while some diary, comment or like still refers to that user's
            // id.
            db.execSQL("delete from user where _id in (select user._id from user left join diary on user.id = diary.user_id left join comment on user.id =comment.user_id left join like on user.id = like.user_id where diary._id is null and comment._id is null and like._id is null)");

            // Runs even when nothing was deleted; VACUUM rebuilds the file so the freed pages
            // shrink its size on disk.
            db.execSQL("vacuum");

        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the ad library shuts down last.
        AdstirTerminate.init(this);
    }

    @Override
    protected void onRestart() {
        // Portrait is requested before super.onRestart.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onRestart();
    }

    /**
     * Inflates a tab indicator and tags it with tabKey so onTabChanged can match tabs by tag. The
     * text view's click handler pops the first back-stack entry, but the view starts
     * non-clickable; onTabChanged makes only the selected tab's text view clickable. Tapping the
     * current tab therefore pops its stack, while a tap on any other tab reaches the indicator and
     * switches tabs.
     */
    private void addTab(TabHost host, String tabKey) {
        View v = LayoutInflater.from(host.getContext()).inflate(R.layout.widget_tab, null);
        v.setTag(tabKey);
        TextView tv = (TextView) v.findViewById(R.id.tabTextView);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.popFirstBackStackEntry();
            }
        });

        // An unknown key also leaves the title empty below.
        int iconId = 0;
        if (tabKey == "feedTab") {
            iconId = R.drawable.menu_diary;
        } else if (tabKey == "popularTab") {
            iconId = R.drawable.menu_news;
        } else if (tabKey == "newsTab") {
            iconId = R.drawable.menu_information;
        } else if (tabKey == "userTab") {
            iconId = R.drawable.menu_user;
        }
        // An unknown key leaves iconId at 0, which sets no top drawable.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);

        String title = "";
        if (tabKey == "feedTab") {
            title = this.getString(R.string.menu_public_diary);
        } else if (tabKey == "popularTab") {
            title = this.getString(R.string.menu_popular);
        } else if (tabKey == "newsTab") {
            title = this.getString(R.string.menu_news);
        } else if (tabKey == "userTab") {
            title = this.getString(R.string.title_send_fooler);
        }
        tv.setText(title);
        tv.setClickable(false);
        // Every tab uses the same content view, R.id.contentWebView.
        host.addTab(host.newTabSpec(tabKey).setIndicator(v).setContent(R.id.contentWebView));
    }

    @Override
    public int getMenuId() {
        // The signup menu is shown until the signed-in screen has been set up.
        return this.showAllTabs ? R.menu.menu_main : R.menu.menu_signup;
    }

    /**
     * Shows a count on the third tab (index 2, newsTab). Cached NewsCache counts are used first:
     * comment 3 and information 2 show "5", and a total of 0 hides the badge. With no cache, the
     * counts are fetched and the badge is updated when the response arrives.
     */
    public void updateBadge(final boolean showAll) {
        if (this.tabHost == null || this.tabHost.getTabWidget() == null)
            return;

        View tabChild = tabHost.getTabWidget().getChildTabViewAt(2);
        if (tabChild == null)
            return;

        final TextView countTextView = (TextView) tabChild.findViewById(R.id.countTextView);
        if (countTextView == null)
            return;
        try {
            countTextView.setTypeface(AppFonts.font);
        } catch (Exception e) {
        }

        if (NewsCache.getInstance().getCounts() != null && !NewsCache.getInstance().getCounts().isEmpty()) {
            int commentCount = (NewsCache.getInstance().getCounts().containsKey("comment"))
                    ? NewsCache.getInstance().getCounts().get("comment") : 0;
            int informationCount = (NewsCache.getInstance().getCounts().containsKey("information"))
                    ? NewsCache.getInstance().getCounts().get("information") : 0;

            int total = commentCount + informationCount;
            if (total <= 0) {
                countTextView.setVisibility(View.GONE);
            } else {
                countTextView.setVisibility(View.VISIBLE);
                countTextView.setText(String.valueOf(informationCount + commentCount));
            }
            return;
        }

        this.getApiClient().getNewsCount(new ApiCallback() {

            @Override
            public void onResponse(HashMap apiResponse) {
                if (MainActivity.this.getApiClient().hasError(apiResponse)) {
                    MainActivity.this.showMessage(MainActivity.this.getApiClient().getErrorMessage(apiResponse));
                    return;
                }
                // The response must carry all, comment_my_diary and information; Integer.valueOf
                // parses each one's text.
                HashMap map = (HashMap) MainActivity.this.getApiClient().getResponse(apiResponse);

                int allCount = Integer.valueOf(map.get("all").toString());
                int commentCount = Integer.valueOf(map.get("comment_my_diary").toString());
                int informationCount = Integer.valueOf(map.get("information").toString());

                // The badge is hidden when "all" or the comment-plus-information sum is 0 or less,
                // even if showAll is set.
                if (allCount <= 0 || (commentCount + informationCount) <= 0) {
                    countTextView.setVisibility(View.GONE);
                    return;
                }

                // The showAll figure is displayed but not cached, so the next call without cached
                // counts fetches again; only the sum path fills the cache.
                if (showAll && allCount > 0) {
                    countTextView.setText(String.valueOf(allCount));
                } else {
                    countTextView.setText(String.valueOf(commentCount + informationCount));
                    // Stored under the keys read above, as NewsCache.bindCounts stores them.
                    NewsCache.getInstance().getCounts().put("comment", commentCount);
                    NewsCache.getInstance().getCounts().put("information", informationCount);
                }
                countTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Without a session this only retries the login and loads no content.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (!UserSession.isLoggedIn()) {
            this.loginAgain();
            return;
        }

        // Only the selected tab's text view becomes clickable, which drives the pop-on-reselect
        // behaviour set up in addTab.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View tab = tabHost.getTabWidget().getChildAt(i);
            if (tab == null)
                continue;
            if (tab.getTag() == null)
                continue;
            if (tab.getTag().toString().equalsIgnoreCase(tabId)) {
                TextView tabTextView = (TextView) tab.findViewById(R.id.tabTextView);
                tabTextView.setClickable(true);
            } else {
                TextView tabTextView = (TextView) tab.findViewById(R.id.tabTextView);
                tabTextView.setClickable(false);
            }
        }

        // Example: popularTab gives baseUrl + "popular" and keeps the title "My365". An unknown id
        // leaves the URL null and the title "My365".
        String feedUrl = null;
        String actionBarTitle = "My365";
        if (tabId.equals("feedTab")) {
            feedUrl = FragmentRouter.getFeedUrl();
            actionBarTitle = "press";
        } else if (tabId.equals("popularTab")) {
            feedUrl = AppConfig.baseUrl + "popular";
        } else if (tabId.equals("newsTab")) {
            feedUrl = AppConfig.baseUrl + "news";
            actionBarTitle = "press";
        } else if (tabId.equals("userTab")) {
            feedUrl = FragmentRouter.buildUrl(UserSession.getInstance().getScreenName());
        }
        // Fragment work is skipped while stateLost is set; onResume then redoes it with the feed
        // URL.
        if (!this.stateLost) {
            this.popFirstBackStackEntry();
            this.showFragmentSafely(feedUrl);
            // The popped screen goes before it is laid out, so its pagers add no pages.
            getSupportFragmentManager().executePendingTransactions();
        }
        // The title and content visibility are updated even when the fragment work was skipped.
        this.setActionBarTitle(actionBarTitle);
        tabHost.getCurrentView().setVisibility(View.VISIBLE);
    }

    public void hideTabWidget() {
        tabHost.getTabWidget().setVisibility(View.GONE);
    }

    public void showTabWidget() {
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    /**
     * Completes the tab switch deferred by stateLost, always showing the feed URL, and clears the
     * flag first so this runs once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.stateLost) {
            this.stateLost = false;
            this.popFirstBackStackEntry();
            String url = FragmentRouter.getFeedUrl();
            this.showFragmentSafely(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 70 with OK moves to the feed tab. stateLost is set first, so onTabChanged, which
        // may run twice here because setCurrentTabByTag also fires the listener, defers its
        // fragment work to onResume.
        if (requestCode == 70
                && resultCode == RESULT_OK) {
            this.stateLost = true;
            tabHost.setCurrentTabByTag("feedTab");
            this.onTabChanged("feedTab");
        }
        // For request 20 with result 21 and a live session, the signed-in screen is built and
        // super is not called; other cases fall through to super.
        if (requestCode == 20
                && resultCode == 21) {
            if (UserSession.isLoggedIn()) {
                // setUpSignedInScreen posts its view work through runOnUiThread, so it is started
                // from a plain thread here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setUpSignedInScreen();
                    }
                }).start();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each press does one of these: go back in WebView history, pop the fragment back stack, exit
     * if a press came within the last 2.5 s, or arm that window. The return value is false except
     * on exit, where it is super's result.
     */
    @Override
    public boolean allowBack() {
        boolean continueBack = false;
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else if (!this.popBackStack()) {
            if (this.exitPending) {
                // The expanded map is cleared before the activity finishes.
                DiaryFeed.getInstance().getExpandedMap().clear();
                this.finish();
                continueBack = super.allowBack();
            } else {
                this.exitPending = true;
                SingleToast.makeText(this, this.getString(R.string.hint_press_back_key_again), 3000).show();

                // the second back press must follow within this time to exit
                CountDownTimer timer = new CountDownTimer(2500, 1000) {
                    @Override
                    public void onFinish() {
                        exitPending = false;
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                };
                timer.start();
            }
        }
        return continueBack;
    }

    /**
     * Sets up the signed-in UI once. While showAllTabs is false it fetches the last diary date,
     * constructs AppStorage, FilterManager and TagImageLoader on a background thread without
     * keeping the instances, and loads the profile description if needed. The rest runs on the UI
     * thread: the push client is registered and tagged, the current tab's content is loaded, the
     * badge is refreshed, and finally showAllTabs is set.
     */
    public void setUpSignedInScreen() {
        if (this.showAllTabs) {
            this.showTabWidget();
            return;
        }

        MainActivity.this.fetchLastDiaryDate();

        new Thread(new Runnable() {
            @Override
            public void run() {
                new AppStorage(getApplicationContext());
                new FilterManager(MainActivity.this);
                new TagImageLoader(MainActivity.this);
            }
        }).start();

        // The profile description is requested only when none is stored yet.
        if (UserSession.getInstance().getDescription() == null) {
            this.getApiClient().getUser(UserSession.getInstance().getUserId(), new ApiCallback() {

                @Override
                public void onResponse(HashMap apiResponse) {
                    if (MainActivity.this.getApiClient().hasError(apiResponse)) {
                        MainActivity.this.showMessage(MainActivity.this.getApiClient().getErrorMessage(apiResponse));
                        return;
                    }

                    HashMap map = (HashMap) MainActivity.this.getApiClient().getResponse(apiResponse);
                    UserSession.getInstance().setDescription(map.get("description").toString());
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String applicationId = getString(R.integer.growthPushApplicationId);
                // The application id is parsed with Integer.valueOf, so the resource must hold
                // only digits.
                GrowthPush.getInstance().initialize(getApplicationContext(), Integer.valueOf(applicationId), getString(R.string.growthPushSecret)).register(getString(R.string.gcmSenderId));
                GrowthPush.getInstance().trackEvent("Launch");
                GrowthPush.getInstance().setDeviceTags();

                // The advertising id lookup runs on its own thread because the Play Services
                // client throws IllegalStateException when called on the main thread; that and its
                // other listed failures are ignored.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                            // The answer never changes, so a null id is waited on once and then
                            // skipped below.
                            if (info.getId() == null) {
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException e) {
                                }
                            }
                            // The id is tagged only when present and the user has not limited ad
                            // tracking.
                            if (info.getId() != null && !info.isLimitAdTrackingEnabled()) {
                                GrowthPush.getInstance().setTag("advertisingId", info.getId());
                            }
                        } catch (IllegalStateException | GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException e) {
                        }
                    }
                }).start();

                // Loads the current tab's content, because the tab selected in onCreate fired no
                // listener.
                onTabChanged(tabHost.getCurrentTabTag());
                updateBadge(true);
                // Set last, after the first tab load and badge refresh.
                showAllTabs = true;
            }
        });
    }

    /**
     * True once setContentView or setContainerReady has run; nothing shown here resets it.
     */
    public boolean isContainerReady() {
        return this.containerReady;
    }

    public void setContainerReady() {
        this.containerReady = true;
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Setting the layout marks the fragment container as ready.
        this.containerReady = true;
    }
}
