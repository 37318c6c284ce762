package in.my365.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Extends the android Toast to ensure only one is visible at a time. Subsequent messages cancels
 * the current Toast before displaying.
 *
 */
public final class SingleToast extends Toast {

	private static Toast currentToast;

	public SingleToast(Context context, CharSequence s, boolean center) {
		super(context);

		Toast t = Toast.makeText(context, s, Toast.LENGTH_SHORT);
		// This toast takes the view and text that makeText built, so that show() tracks it.
		setView(t.getView());
		setText(s);

		if (center) {
			setGravity(Gravity.CENTER, 0, 0);
			// Assumes the default toast view is a LinearLayout whose first child is the message
			// TextView.
			LinearLayout layout = (LinearLayout)getView();
			TextView message = (TextView)layout.getChildAt(0);
			message.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		show();
	};

	@Override
	public final void show() {
		// The static field spans all instances, so showing one cancels whichever was shown last.
		if (currentToast != null) {
			currentToast.cancel();
		}
		currentToast = this;
		super.show();
	}
}
