package jp.co.cyberagent.airtrack.logic.wall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.regex.Pattern;

import jp.co.cyberagent.adtech.StringUtil;
import jp.co.cyberagent.adtech.URIUtil;
import jp.co.cyberagent.airtrack.connect.entity.AirTrackBaseEntity;
import jp.co.cyberagent.airtrack.utility.LogUtility;
import jp.co.cyberagent.airtrack.utility.adid.AdIdEntity;
import jp.co.cyberagent.airtrack.utility.adid.AndroidAdvertisingID;
import jp.co.cyberagent.airtrack.utility.adid.AndroidAdvertisingID.AdIdCallback;

public class WallActivity extends Activity {

    private ProgressBar progressBar;
    FrameLayout frameLayout;
    WebView wallwebView;

    /**
     * Matches the host exactly or any subdomain: "adwall.example" and "deliver.adwall.example"
     * pass, but "evil-adwall.example" fails with no dot before, and "adwall.example.org" fails
     * because of the end anchor.
     */
    private static final Pattern WALL_HOST_PATTERN = Pattern.compile("(^|\\.)adwall\\.example$", Pattern.CASE_INSENSITIVE);

    private static boolean isWallHost(String url) {
        if (url == null) {
            return false;
        }
        // Strings with no authority part give a null host and count as outside the wall.
        String host = Uri.parse(url).getHost();
        return host != null && WALL_HOST_PATTERN.matcher(host).find();
    }

    private void createLoadingView() {
        frameLayout = new FrameLayout(this);
        progressBar = new ProgressBar(this);
        this.setContentView(frameLayout);

        FrameLayout.LayoutParams layoutParams = new
                FrameLayout.LayoutParams(100, 100);
        layoutParams.gravity = Gravity.CENTER;

        this.progressBar.setLayoutParams(layoutParams);
        this.frameLayout.addView(this.progressBar);
    }

    final Uri.Builder createUrl(AdIdEntity adId, Context context) {

        AirTrackBaseEntity wallEntity = new AirTrackBaseEntity(context);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority("deliver.adwall.example");
        builder.path("deliver/wall");
        builder.appendQueryParameter("device_id", adId.getAdId());
        builder.appendQueryParameter("appid", wallEntity.getAppid());
        builder.appendQueryParameter("model", wallEntity.getModel());
        builder.appendQueryParameter("sysname", wallEntity.getSysname());
        builder.appendQueryParameter("sysver", wallEntity.getSysver());
        builder.appendQueryParameter("appver", wallEntity.getAppver());

        return builder;

    }

    final void createWallWebView(String url) {

        this.wallwebView = new WebView(this);
        // The view stays GONE so the spinner shows until onPageFinished makes it visible; a page
        // that never finishes leaves it hidden.
        this.wallwebView.setVisibility(View.GONE);

        this.wallwebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The final false means the grant is not remembered, so each request is checked
                // against the wall host again.
                callback.invoke(origin, isWallHost(origin), false);
            }
        });

        this.wallwebView.getSettings().setDomStorageEnabled(true);

        this.wallwebView.getSettings().setBuiltInZoomControls(false);
        this.wallwebView.getSettings().setLoadWithOverviewMode(true);
        this.wallwebView.getSettings().setUseWideViewPort(true);

        this.wallwebView.setVerticalScrollbarOverlay(true);
        this.wallwebView.getSettings().setJavaScriptEnabled(true);

        WebSettings ws = this.wallwebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setGeolocationEnabled(true);

        this.wallwebView.loadUrl(url);

        this.wallwebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                wallwebView.setVisibility(View.VISIBLE);
            }

            // リクエストに失敗した場合の処理
            @Override
            public void onReceivedError(WebView view, int error,
                                        String description, String failingUrl) {

            }

            // ページ読み込み前にここを通る
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {

                LogUtility.debug("shouldOverrideUrlLoading " + url);
                // Returning true stops the WebView from loading the URL itself; the value is reset
                // to false only for wall-host URLs, so those load in place.
                boolean handled = true;

                if (StringUtil.equals(URIUtil.getScheme(url), "nc") && StringUtil.equals(URIUtil.getHost(url), "close")) {
                    WallActivity.this.finish();

                } else {
                    // 自ドメイン以外は外部アプリで開く
                    if (!isWallHost(url)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            // If no app can open the URL, handled is still true, so the link is
                            // simply dropped.
                            return handled;
                        }
                    }

                    handled = false;
                }


                return handled;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.createLoadingView();

        AdIdCallback callback = new AdIdCallback() {

            @Override
            public void onSuccess(AdIdEntity adId) {
                String url = WallActivity.this.createUrl(adId, WallActivity.this).toString();
                WallActivity.this.createWallWebView(url);
                WallActivity.this.frameLayout.addView(wallwebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

        };

        AndroidAdvertisingID loader = new AndroidAdvertisingID(this, callback);
        loader.execute(new Uri[0]);
    }

}
