/*
 * Dialog button handler that ends the post screen with result code 63 for the calling screen to
 * act on.
 */
package in.my365.activity;

import android.content.DialogInterface;

import in.my365.My365Application;

final class PostRetakeListener implements DialogInterface.OnClickListener{
	final PostActivity activity;

	PostRetakeListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		My365Application.prefStore.getBoolean("pref_camera_change", false);
		activity.setResult(63);
		activity.finish();
	}
}
