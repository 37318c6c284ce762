package in.my365.view;

import android.content.Context;
import android.content.ContextWrapper;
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

	private void setUp(Context context) {
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		while (context instanceof ContextWrapper && !(context instanceof MyActivity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof MyActivity) {
			addJavascriptInterface(new MyJsObject((MyActivity) context), JS_BRIDGE_NAME);
		}
	}

	public String getCurrentUrl() {
		return getUrl();
	}
}
