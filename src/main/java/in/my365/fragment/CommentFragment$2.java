package in.my365.fragment;

import android.widget.Toast;

import in.my365.R;
import in.my365.d.CommentDao;
import in.my365.d.ResultCallback;
import in.my365.util.SingleToast;

/**
 * Result of posting a comment. On success it clears the input, drops the stored comments and
 * refreshes the list.
 */
final class CommentFragment$2 extends ResultCallback {
	final CommentFragment outer;
	private final CommentRowHolder holder;

	@Override
	public void onSuccess(Object result) {
		// clear comment text box
		if(holder.commentInput != null){
			holder.commentInput.setText("");
		}
		CommentDao.getInstance().removeCommentsOfDiary(outer.diaryId);
		outer.refresh();
	}

	@Override
	public void onError(Throwable throwable) {
		SingleToast
			.makeText(outer.getAppContext(), outer.getString(R.string.msgServiceError),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Always re-arms sending, which keeps the guard in CommentFragment$6 from blocking further
	 * posts.
	 */
	@Override
	public void onComplete() {
		outer.sending = false;
		holder.sendButton.setEnabled(true);
	}

	CommentFragment$2(final CommentFragment this$0, final CommentRowHolder holder) {
		super();

		outer = this$0;

		this.holder = holder;
	}
}
