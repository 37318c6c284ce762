package in.my365.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Tapping the input requests the soft keyboard and shows the remaining-characters label.
 * sendComment hides that label again.
 */
final class CommentFragment$4 implements View.OnClickListener {
	final CommentFragment outer;
	private final CommentRowHolder holder;

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)outer.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		holder.timeLabel.setVisibility(View.VISIBLE);
	}


	CommentFragment$4(final CommentFragment this$0, final CommentRowHolder holder) {
		super();

		outer = this$0;

		this.holder = holder;
	}
}
