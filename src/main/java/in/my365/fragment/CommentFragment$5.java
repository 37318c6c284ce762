package in.my365.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class CommentFragment$5 implements TextWatcher {
	final CommentFragment outer;
	private final CommentRowHolder holder;

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// show how many of the 100 characters are left, newlines not counted
		String stripped = s.toString().replaceAll("\n+","");
		// Example: "hi\n\nthere" strips to 7 characters and shows 93. The count goes negative past
		// 100, and nothing here blocks sending.
		holder.timeLabel.setText(String.valueOf(100-stripped.length()));
	}


	CommentFragment$5(final CommentFragment this$0, final CommentRowHolder holder) {
		super();
		outer = this$0;
		this.holder = holder;
	}
}
