package in.my365.fragment;

import android.view.View;

/**
 * Taps are ignored while a post is in flight; sendComment also disables the button.
 */
final class CommentFragment$6 implements View.OnClickListener {
	final CommentFragment outer;
	private final CommentRowHolder holder;

	@Override
	public void onClick(View view) {
		if(!outer.sending) {
			outer.sendComment(holder);
		}
	}


	CommentFragment$6(final CommentFragment this$0, final CommentRowHolder holder) {
		super();
		outer = this$0;
		this.holder = holder;
	}
}
