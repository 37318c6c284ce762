/*
 * Text watcher that shows how many of 20 title characters remain.
 */
package in.my365.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class PostTitleCounter implements TextWatcher {
	final PostActivity activity;
	
	PostTitleCounter(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counts titleInput's text rather than the watched s: 25 characters show -5.
		activity.views.titleCounter.setText(String.valueOf(20 - activity.views.titleInput.length()));
	}
}
