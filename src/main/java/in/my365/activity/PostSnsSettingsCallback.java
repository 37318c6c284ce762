/*
 * Applies the fetched sharing settings: each service flagged true has its button switched on and
 * posting enabled in the session. False flags change nothing, and onFinish re-enables the screen's
 * buttons.
 */
package in.my365.activity;

import in.my365.R;
import in.my365.util.NoOpCallback;
import in.my365.util.UserSession;

import java.util.HashMap;

final class PostSnsSettingsCallback extends NoOpCallback {
	final PostActivity activity;
	
	PostSnsSettingsCallback(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(HashMap response) {
        // Unboxing expects all three keys to hold Booleans. A missing key throws
        // NullPointerException.
        if ((Boolean) response.get("facebook")) {
        	activity.views.facebookButton.setImageResource(R.drawable.btn_facebook_on);
            UserSession.getInstance().setPostToFacebook(true);
        }
        if ((Boolean) response.get("twitter")) {
        	activity.views.twitterButton.setImageResource(R.drawable.btn_twitr_on);
            UserSession.getInstance().setPostToTwitter(true);
        }
        if ((Boolean) response.get("mixi")) {
        	activity.views.mixiButton.setImageResource(R.drawable.btn_mixi_on);
            UserSession.getInstance().setPostToMixi(true);
        }
    }

    @Override
    public final void onFinish() {
        PostActivity.enableButtons(activity);
    }
}
