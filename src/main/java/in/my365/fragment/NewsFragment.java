/*
 * Shows one type of news as a paged pull-to-refresh list backed by NewsCache and a
 * NotificationAdapter. onCreateView gives the pull view's inner ListView the android.R.id.list id
 * so ensureList can find it. onStart reads the "type" argument and attaches the adapter and a
 * paging scroll listener. Every load goes through loadNews, which advances page and passes a
 * NewsPageCallback to NewsCache.load; the callback fills the adapter, updates hasMore and adds or
 * removes the footer. Pull-to-refresh, onReload and near-end scrolling all share the page,
 * pageSize, loading and hasMore fields.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.my365.R;
import in.my365.adapter.NotificationAdapter;
import in.my365.d.NewsCache;
import in.my365.d.NewsItem;
import in.my365.d.ResultCallback;
import in.my365.c.Reloadable;
import in.my365.util.BitmapRecycler;

import java.util.Iterator;
import java.util.List;

public class NewsFragment extends MyListFragment implements Reloadable {
	NotificationAdapter notificationAdapter = null;

	/**
	 * Set by PagingScrollListener before a page request and cleared in onRefreshComplete, so
	 * scrolling starts no second load until the first completes.
	 */
	boolean loading = false;
	View footerView = null;
	String type = "all";
	/**
	 * Number of the last page requested; loadNews increments it before asking, so resetting it to
	 * 0 makes the next request page 1.
	 */
	private int page = 1;
	/**
	 * Multiplied by page on each loadNews, so it equals 20 only on the first page after refresh:
	 * page 1 gives 20, page 2 gives 40 and page 3 gives 120. onSuccess relies on this to clear the
	 * adapter. onReloadPage does not reset it.
	 */
	int pageSize = 20;
	/**
	 * Taken from NewsCache.hasMore after each non-empty page; it gates both scroll paging and the
	 * footer.
	 */
	boolean hasMore = false;
	PullToRefreshListView pullListView = null;

	public NewsFragment() {
		super();
		layoutId = R.layout.listview_pulltorefresh_fragment;
		menuId = R.menu.news;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The inner ListView must carry android.R.id.list before ensureList runs, or getListView
		// returns null.
		pullListView = (PullToRefreshListView) root
				.findViewById(R.id.dbPullListView);
		((ListView) pullListView.getRefreshableView()).setId(android.R.id.list);
		pullListView.setOnRefreshListener(new PullRefreshListener(this));
		return root;
	}

	@Override
	public final void onReloadPage() {
		// Loads again from page 1, as each load answers one page: page 0 makes loadNews request 1.
		page = 0;
		loadNews(type, true, null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BitmapRecycler.recycle(this.footerView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (getListView() != null)
				getListView().setSelectionFromTop(0,
						getListView().getFirstVisiblePosition());
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getMyActivity() != null)
			getMyActivity().setActionBarTitle("press");
		restorePosition(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getArguments() != null)
			type = getArguments().getString("type");
		// Created once and kept across stop and start, so loaded items survive; setAdapter still
		// runs on every start.
		if (notificationAdapter == null)
			notificationAdapter = new NotificationAdapter(getAppContext(), this, type);
		setAdapter(notificationAdapter);
		// A new PagingScrollListener is set on every start, replacing the previous one.
		if (getListView() != null)
			getListView().setOnScrollListener(new PagingScrollListener(this));
		// The footer is inflated once too, so the one the list holds is the one paging removes.
		if (footerView == null)
			footerView = getActivity().getLayoutInflater().inflate(
				R.layout.my_page_footerview, null);
	}

	/**
	 * Clearing hasMore blocks scroll paging until the first page's result sets it again;
	 * clear=true makes that result replace the adapter contents.
	 */
	public final void refresh(PullToRefreshListView pullListView) {
		page = 0;
		pageSize = 20;
		NewsCache.getInstance().refresh(type);
		hasMore = false;
		loadNews(type, true, pullListView);
	}

	/**
	 * Reached from onComplete and also from onSuccess on an empty page. It ends the pull animation
	 * only when a pull view was passed, then releases loading and forces a position restore.
	 */
	public final void onRefreshComplete(PullToRefreshListView pullListView) {
		if (pullListView != null)
			pullListView.onRefreshComplete();
		loading = false;
		restorePosition(true);
		hideLoading();
	}

	/**
	 * newsType travels in the callback, so hasMore is asked for the type that was actually loaded.
	 */
	final void loadNews(String newsType, final boolean clear,
			final PullToRefreshListView pullListView) {
		page++;
		pageSize = pageSize * page;
		NewsCache.getInstance().load(newsType,page,
				new NewsPageCallback(this, pullListView, clear, newsType));
	}

	@Override
	public final void onReload() {
		// No pull view is passed, so completion skips ending a pull animation.
		refresh((PullToRefreshListView) null);
	}

	static final class PullRefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener {
		final NewsFragment	fragment;

		PullRefreshListener(final NewsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onRefresh() {
			fragment.refresh(fragment.pullListView);
		}
	}

	static final class PagingScrollListener implements AbsListView.OnScrollListener {
		final NewsFragment	fragment;

		PagingScrollListener(final NewsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			// Fires when the last visible row is within three of the end; for example, rows 0 to 9
			// visible out of 13 gives 0 + 10 >= 10.
			if (!fragment.loading && fragment.hasMore && firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
				fragment.loading = true;
				fragment.loadNews(fragment.type, false, null);
			}
		}

		@Override
		public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		}
	}

	/**
	 * Handles one NewsCache.load. refreshing is loadNews's clear flag.
	 */
	static final class NewsPageCallback extends ResultCallback {
		final NewsFragment	fragment;
		private final PullToRefreshListView	view;
		private final boolean	refreshing;
		private final String	type;

		NewsPageCallback(final NewsFragment fragment, final PullToRefreshListView view, final boolean refreshing, final String type) {
			super();
			this.fragment = fragment;
			this.view = view;
			this.refreshing = refreshing;
			this.type = type;
		}

		@Override
		public final void onComplete() {
			// The refresh state is settled first, then the footer is made to match hasMore.
			fragment.onRefreshComplete(view);
			// The footer is shown, once, only while NewsCache reports more pages.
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
			// A null or empty page leaves the adapter and hasMore unchanged and only completes the
			// refresh.
			final List<NewsItem> list = (List<NewsItem>)o;
			if (list != null && list.size() > 0) {
				if (fragment.notificationAdapter != null) {
					// Replaces the contents on a pull or reload, and on the first page after
					// refresh (pageSize 20); otherwise it appends.
					if (refreshing || fragment.pageSize == 20) {
						fragment.notificationAdapter.clear();
					}
					final Iterator<NewsItem> iterator = list.iterator();
					while (iterator.hasNext()) {
						fragment.notificationAdapter.addItem(iterator.next());
					}
					// After appending, the first pending id's item is moved to the top and removed
					// from both pending structures, one item per successful page.
					if (fragment.notificationAdapter.getPendingIds().size() > 0 && !fragment.notificationAdapter.getPendingById().isEmpty()) {
						fragment.notificationAdapter.insert((NewsItem) fragment.notificationAdapter.getPendingById().get(fragment.notificationAdapter.getPendingIds().get(0)), 0);
						fragment.notificationAdapter.getPendingById().remove(fragment.notificationAdapter.getPendingIds().get(0));
						fragment.notificationAdapter.getPendingIds().remove(0);
						fragment.notificationAdapter.notifyDataSetChanged();
					}
					fragment.hasMore = NewsCache.getInstance().hasMore(type);
				}
			} else {
				fragment.onRefreshComplete(view);
			}
		}
	}
}
