package in.my365.fragment;

import java.util.HashMap;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient2;

/**
 * Handles the fetched user. An error is shown and stops here. Otherwise the "thumbnail" URL is
 * loaded on a new thread so this callback's thread is not held.
 */
final class CommentFragment$3 extends ApiCallback {
	final CommentFragment outer;
	private final CommentRowHolder holder;

	@Override
	public void onResponse(java.util.HashMap result) {
		outer.getApiClient();

		if (ApiClient2.hasError(result)) {
			outer.getApiClient();
			outer.showMessage(ApiClient2.getErrorMessage(result));
			return;
		}

		outer.getApiClient();
		HashMap data = (HashMap) ApiClient2.getResponse(result);
		final String thumbnailUrl = (String)data.get("thumbnail");

		Thread thread = new Thread(new CommentFragment$3$1(this, thumbnailUrl, holder));
		thread.start();
	}

	CommentFragment$3(final CommentFragment this$0, final CommentRowHolder holder) {
		super();
		outer = this$0;

		this.holder = holder;
	}
}
