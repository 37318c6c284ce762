package in.my365.util;

import android.app.Activity;
import android.view.View;

/**
 * Disables and enables clickable views to reduce risk of double clicks.
 *
 */
public final class ViewDebouncer {

	/**
	 * Disables the given view immediately and re-enables after a short period.
	 * @param activity
	 * @param view
	 */
	public static void disableTemporarily(final Activity activity, final View view) {
		view.setEnabled(false);
		// Clicks within 200 ms of the first are ignored.
		final long delay = 200L;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (activity != null) {
					// Views may only be changed on the UI thread. With a null activity the view
					// stays disabled.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.setEnabled(true);
						}
					});
				}
			}
		}).start();
	}
}
