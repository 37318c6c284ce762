/*
 * Runnable that calls loadFilters on whatever thread runs it, then queues loadTags on the UI
 * thread so tags load after the filters.
 */
package in.my365.activity;

final class PostFilterLoader implements Runnable{
	final PostActivity activity;
	
	PostFilterLoader(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.loadFilters();
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				activity.loadTags();
			}
		});
	}
}
