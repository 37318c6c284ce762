package in.my365.activity;

final class PostActivity$1 implements Runnable{
	final PostActivity activity;
	
	PostActivity$1(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.loadFilters();
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				activity.loadDefaultUrl();
			}
		});
	}
}
