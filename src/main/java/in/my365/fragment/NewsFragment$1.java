package in.my365.fragment;

final class NewsFragment$1 implements com.handmark.pulltorefresh.library.c {
	final NewsFragment	fragment;
	
	NewsFragment$1(final NewsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void a() {
		// Passes the pull view on so onRefreshComplete receives it when loading ends.
		fragment.refresh(fragment.pullListView);
	}
}
