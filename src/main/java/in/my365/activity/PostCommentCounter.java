/*
 * Text watcher that shows how many of 100 characters remain in the watched comment text.
 */
package in.my365.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class PostCommentCounter implements TextWatcher {
	final PostActivity activity;
	
	PostCommentCounter(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// The count goes negative past the limit: 103 characters show -3.
		activity.views.commentCounter.setText(String.valueOf(100 - s.length()));
	}
}
