package in.my365.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.my365.R;
import in.my365.adapter.NotificationAdapter;
import in.my365.d.CommentCache;
import in.my365.c.Reloadable;
import in.my365.util.BitmapRecycler;

/**
 * Paged list of one notification type, with pull-to-refresh and loading more while scrolling.
 */
public class NewsFragment extends MyListFragment implements Reloadable {
	NotificationAdapter adapter2 = null;

	boolean loading = false;
	View footerView = null;
	String type = "all";
	private int page = 1;
	int pageSize = 20;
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
		pullListView = (PullToRefreshListView) root
				.findViewById(R.id.dbPullListView);
		((ListView) pullListView.k()).setId(android.R.id.list);
		pullListView.a(new NewsFragment$1(this));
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
		// type stays "all" without arguments. A missing "type" key yields null.
		if (getArguments() != null)
			type = getArguments().getString("type");
		// Created once and kept across stop and start, with the type read at that time.
		if (adapter2 == null)
			adapter2 = new NotificationAdapter(getAppContext(), this, type);
		setAdapter(adapter2);
		if (getListView() != null)
			getListView().setOnScrollListener(new NewsFragment$2(this));
		// The footer is inflated once too, so the one the list holds is the one paging removes.
		if (footerView == null)
			footerView = getActivity().getLayoutInflater().inflate(
				R.layout.my_page_footerview, null);
	}

	public final void refresh(PullToRefreshListView pullListView) {
		// Page 0 makes loadNews request page 1. pageSize 20 marks the first page for onSuccess,
		// which then clears the adapter.
		page = 0;
		pageSize = 20;
		CommentCache.getInstance().refresh(type);
		hasMore = false;
		loadNews(type, true, pullListView);
	}

	public final void onRefreshComplete(PullToRefreshListView pullListView) {
		if (pullListView != null)
			pullListView.o();
		loading = false;
		restorePosition(true);
		hideLoading();
	}

	final void loadNews(String type2, final boolean clear,
			final PullToRefreshListView pullListView) {
		page++;
		// Multiplied by the new page number: after refresh 20×1=20, then 40, then 120.
		pageSize = pageSize * page;
		CommentCache.getInstance().load(type2,page,
				new NewsFragment$3(this, pullListView, clear, type2));
	}

	@Override
	public final void onReload() {
		refresh((PullToRefreshListView) null);
	}
}
