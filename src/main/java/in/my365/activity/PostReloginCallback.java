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
	
	PostReloginCallback(final PostUploadCallback parent, final File f, final String s, final String s1, final HashMap h, final int i1, 
					  final String s2, final int j) {
		super();
		this.parent = parent;
		file = f;
		text = s;
		date = s1;
		params = h;
		filterId = i1;
		comment = s2;
		retries = j;
	}

	@Override
	public final void onError(Throwable t) {
		parent.activity.setTitle(parent.activity.getString(R.string.loginError));
		PostActivity.enableInput(parent.activity);
	}

	@Override
	public final void onResponse(HashMap response) {
		if (parent.activity.getApiClient().hasError(response)) {
			parent.activity.setTitle(parent.activity.getString(R.string.sessionError3));
			PostActivity.enableInput(parent.activity);
		} else {
			parent.activity.submitPost(file, text, date, params, filterId, comment, retries+1);
		}
	}
}
