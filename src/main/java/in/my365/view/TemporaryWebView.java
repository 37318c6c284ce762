package in.my365.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The second web view of a screen, holding its default page while the main one is reloaded.
 */
public class TemporaryWebView extends MyWebView {

	private int quality = 75;

	public TemporaryWebView(Context context) {
		super(context);
	}

	public TemporaryWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
