/*
 * Handles the server's answer to a post upload. Success clears the user's cached calendar month
 * and the diary feed and ends the tutorial by copying connected accounts into the posting flags.
 * It then marks the activity posted and either finishes with RESULT_OK for a tag filter or shows
 * the success label. An error other than a first 401 deletes the upload file, re-enables input and
 * toasts the server's message. A first 401 only sets sessionEnded, and onStart then logs in again
 * through PostReloginCallback, which resubmits.
 */
package in.my365.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import in.my365.My365Application;
import in.my365.R;
import in.my365.d.CalendarCache;
import in.my365.d.DiaryFeed;
import in.my365.network.ApiCallback;
import in.my365.util.SingleToast;
import in.my365.util.UserSession;

import java.io.File;
import java.util.HashMap;

final class PostUploadCallback extends ApiCallback {
	private final File file;
	private final int retries;
	private final String text;
	private final String date;
	private final HashMap params;
	private final int filterId;
	private final String comment;
	final PostActivity activity;
	/** Set when the server answered that the session has ended, the one failure that onStart retries. */
	private boolean sessionEnded = false;
	
	PostUploadCallback(final PostActivity activity, final File file, final int retries, final String text, final String date, 
					final HashMap params, final int filterId, final String comment) {
		super();
		this.activity = activity;
		this.file = file;
		this.retries = retries;
		this.text = text;
		this.date = date;
		this.params = params;
		this.filterId = filterId;
		this.comment = comment;
	}

	@Override
	public final void onError(Throwable t) {
		// A transport failure also deletes the upload file, then re-enables input after a long
		// toast.
		file.delete();
		SingleToast.makeText(activity.getApplicationContext(),
				activity.getString(R.string.uploadFailed),
				Toast.LENGTH_LONG).show();
		PostActivity.enableInput(activity);
	}	

	@Override
	public final void onResponse(HashMap result) {
		if (activity.getApiClient().hasError(result)) {
			HashMap error = (HashMap) result.get("error");
			// Only error code "401" counts as an ended session. String.valueOf lets a numeric or a
			// string code match.
			sessionEnded = error != null && "401".equals(String.valueOf(error.get("code")));
			// On the first attempt with an ended session, the file is kept and input stays
			// disabled so the relogin can resubmit.
			if (sessionEnded && retries == 0) {
				return;
			}
			file.delete();
			PostActivity.enableInput(activity);
			Toast.makeText(activity.getApplicationContext(),
					activity.getApiClient().getErrorMessage(result),
			Toast.LENGTH_LONG).show();
		
		} else {
			CalendarCache.getInstance().clearMonth(UserSession.getInstance().getUserId());
			DiaryFeed.getInstance().reset();
			if(My365Application.prefStore.getBoolean("tutorial",false)){
				My365Application.prefStore.putBoolean("tutorial", false);
				UserSession.getInstance().setPostToTwitter(UserSession.getInstance().isTwitterConnected());
		        UserSession.getInstance().setPostToFacebook(UserSession.getInstance().isFacebookConnected());
			}
			activity.posted = true;
			// A tag-filter post returns straight to the caller. Other posts stay on screen with
			// the success label and a rebuilt options menu.
			if(activity.tagFilterIds.contains(activity.selectedFilterId)){
				activity.setResult(Activity.RESULT_OK);
				activity.finish();                    	
			}else {
				activity.adFragment.setLabel(activity.getString(R.string.upload_instance_success));
				activity.findViewById(R.id.ad_fragment).setVisibility(View.VISIBLE);
				activity.invalidateOptionsMenu();
			}
		}
	}
	
	@Override
	public final void onStart(){
		// Does nothing once posted or when no session error was seen. A retried upload shows
		// sessionError2 instead of logging in a second time.
		if (!activity.posted && sessionEnded) {
			if (retries > 0) {
				activity.showMessage(activity.getString(R.string.sessionError2));
			} else {
				activity.getApiClient().login(UserSession.getInstance().getScreenName(),
						UserSession.getInstance().getPassword(),
						new PostReloginCallback(this, file, text, date, params, filterId, comment, retries));
			}
		}
	}
}
