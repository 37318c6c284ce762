package in.my365.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.my365.d.CommentCache;
import in.my365.d.Notification2;
import in.my365.d.ResultCallback;

import java.util.Iterator;
import java.util.List;

/**
 * Handles one CommentCache.load. refreshing is loadNews's clear flag.
 */
final class NewsFragment$3 extends ResultCallback {
	final NewsFragment	fragment;
	private final PullToRefreshListView	view;
	private final boolean	refreshing;
	private final String	type;
	
	NewsFragment$3(final NewsFragment fragment, final PullToRefreshListView view, final boolean refreshing, final String type) {
		super();
		this.fragment = fragment;
		this.view = view;
		this.refreshing = refreshing;
		this.type = type;
	}
	
	@Override
	public final void onComplete() {
		fragment.onRefreshComplete(view);
		// The footer is shown, once, only while CommentCache reports more pages.
		if (fragment.getListView() != null) {
			if (fragment.hasMore) {
				if (fragment.getListView().getFooterViewsCount() == 0)
					fragment.getListView().addFooterView(fragment.footerView);
			} else {
				fragment.getListView().removeFooterView(fragment.footerView);
			}
		}
	}
	
	@Override
	public final void onSuccess(final Object o) {
		final List<Notification2> list = (List<Notification2>)o;
		if (list != null && list.size() > 0) {
			if (fragment.adapter2 != null) {
				// Replaces contents on refresh or on the first page (pageSize 20). Otherwise it
				// appends.
				if (refreshing || fragment.pageSize == 20) {
					fragment.adapter2.clear();
				}
				final Iterator<Notification2> iterator = list.iterator();
				while (iterator.hasNext()) {
					fragment.adapter2.addItem(iterator.next());
				}
				// Moves only the first pending item to the top per response. Both the id list and
				// the map must be non-empty.
				if (fragment.adapter2.getPendingIds().size() > 0 && !fragment.adapter2.getPendingById().isEmpty()) {
					fragment.adapter2.insert((Notification2) fragment.adapter2.getPendingById().get(fragment.adapter2.getPendingIds().get(0)), 0);
					fragment.adapter2.getPendingById().remove(fragment.adapter2.getPendingIds().get(0));
					fragment.adapter2.getPendingIds().remove(0);
					fragment.adapter2.notifyDataSetChanged();
				}
				fragment.hasMore = CommentCache.getInstance().hasMore(type);
			}
		} else {
			// An empty or null result ends loading at once, and hasMore keeps its previous value.
			fragment.onRefreshComplete(view);
		}
	}
}
