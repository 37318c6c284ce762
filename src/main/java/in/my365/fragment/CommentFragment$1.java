package in.my365.fragment;

import in.my365.d.Comment;
import in.my365.d.ResultCallback;

import java.util.Iterator;
import java.util.List;

/**
 * Replaces the adapter's comments with the list delivered by either onResult or onSuccess.
 */
final class CommentFragment$1 extends ResultCallback {
	final CommentFragment outer;
	private void applyComments(List comments) {
		if(outer.commentAdapter != null) {
			outer.commentAdapter.clear();
			for (Iterator it = comments.iterator(); it.hasNext();) {
				Comment comment = (Comment) it.next();
				outer.commentAdapter.add(comment);
			}
		}
	}

	@Override
	public void onResult(Object result) {
		applyComments((List) result);
	}

	@Override
	public void onSuccess(Object result) {
		applyComments((List) result);
	}

	/**
	 * Shows the content and ends the refresh indicator that CommentFragment.onResume hid.
	 */
	@Override
	public void onComplete() {
		outer.setLoading(true);
		outer.hideLoading();
	}

	CommentFragment$1(final CommentFragment this$0) {
		super();
		outer = this$0;
	}
}
