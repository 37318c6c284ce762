package in.my365.fragment;

import android.widget.AbsListView;

final class NewsFragment$2 implements AbsListView.OnScrollListener {
	final NewsFragment	fragment;
	
	NewsFragment$2(final NewsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// Loads the next page within 3 rows of the end, for example 10+8 >= 21-3. loading blocks
		// repeats until onRefreshComplete, and hasMore stops loading after the last page.
		if (!fragment.loading && fragment.hasMore && firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
			fragment.loading = true;
			fragment.loadNews(fragment.type, false, null);
		}
	}
	
	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}
}
