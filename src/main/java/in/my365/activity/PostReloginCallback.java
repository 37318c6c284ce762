/*
 * Login callback that PostUploadCallback uses after the server reports an ended session. On
 * success it resubmits the same post with the retry count raised by one. On an error response or a
 * failure it shows a message and re-enables input.
 */
package in.my365.activity;

import in.my365.R;
import in.my365.network.ApiCallback;

import java.io.File;
import java.util.HashMap;

final class PostReloginCallback extends ApiCallback {
	private final File file;
	private final String text;
	private final String date;
	private final HashMap params;
	private final int filterId;
	private final String comment;
	private final int retries;
	final PostUploadCallback parent;
	
	PostReloginCallback(final PostUploadCallback parent, final File file, final String text, final String date, final HashMap params, final int filterId, 
					  final String comment, final int retries) {
		super();
		this.parent = parent;
		this.file = file;
		this.text = text;
		this.date = date;
		this.params = params;
		this.filterId = filterId;
		this.comment = comment;
		this.retries = retries;
	}

	@Override
	public final void onError(Throwable t) {
		parent.activity.showMessage(parent.activity.getString(R.string.loginError));
		PostActivity.enableInput(parent.activity);
	}

	@Override
	public final void onResponse(HashMap response) {
		if (parent.activity.getApiClient().hasError(response)) {
			parent.activity.showMessage(parent.activity.getString(R.string.sessionError3));
			PostActivity.enableInput(parent.activity);
		} else {
			// submitPost receives the raised count. In PostUploadCallback, a count above 0 makes
			// an ended session show a message instead of logging in again.
			parent.activity.submitPost(file, text, date, params, filterId, comment, retries+1);
		}
	}
}
