package in.my365.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.my365.activity.MyActivity;
import in.my365.js.MyJsObject;

/**
 * The app's web view: pages stay inside it, run JavaScript and reach the app through the bridge
 * object "my365" (MyJsObject) when the view belongs to a MyActivity.
 */
public class MyWebView extends WebView {

	public static final String JS_BRIDGE_NAME = "my365";

	public MyWebView(Context context) {
		super(context);
		setUp(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp(context);
	}

	/**
	 * Links stay in the view, except on a screen opened with externalUrl (help), whose links go to
	 * the browser.
	 */
	private void setUp(Context context) {
		getSettings().setJavaScriptEnabled(true);
		while (context instanceof ContextWrapper && !(context instanceof MyActivity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		final MyActivity activity = (context instanceof MyActivity) ? (MyActivity) context : null;
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (activity == null || !activity.isExternalUrl()) {
					return false;
				}
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		if (activity != null) {
			addJavascriptInterface(new MyJsObject(activity), JS_BRIDGE_NAME);
		}
	}
}
