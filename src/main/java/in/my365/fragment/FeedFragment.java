/*
 * Shows the paged diary feed from DiaryFeed in a pull-to-refresh list. loadFeed grows offset by 20
 * and passes it to DiaryFeed.fetchFeed. Its callback replaces the adapter's contents with the
 * whole returned list, restores each row's expanded state, and adds or removes a loading footer
 * depending on hasMore. Scrolling near the end loads the next page. A pull-down resets DiaryFeed
 * and starts again at 20, and load fetches the current size again. The loadingMore and paused
 * flags gate page loads and list changes around pauses.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.my365.R;
import in.my365.adapter.DiaryAdapter;
import in.my365.c.Reloadable;
import in.my365.d.Diary;
import in.my365.d.DiaryFeed;
import in.my365.d.ResultCallback;
import in.my365.util.BitmapRecycler;

import java.util.List;

public class FeedFragment extends MyListFragment implements Reloadable {
	/**
	 * Created once in onStart and reused across restarts.
	 */
	DiaryAdapter adapter = null;
	private int offset = 0;
	/**
	 * Set by onScroll when it starts a page load and cleared by that load's onComplete. It blocks
	 * further scroll loads and changes the empty text.
	 */
	boolean loadingMore = false;
	/**
	 * Set in onPause and cleared by the next completion. While it is set, footer changes and
	 * position saving are skipped.
	 */
	boolean paused = false;
	/**
	 * Inflated in onStart and recycled in onDetach.
	 */
	View footerView = null;
	PullToRefreshListView pullListView = null;

	public FeedFragment() {
		layoutId = R.layout.my365_feed;
	}

	@Override
	public final int getEmptyTextRes() {
		// The text depends on the load kind: diary_loading while a page is added, feed_loading
		// otherwise.
		if (loadingMore) {
			return R.string.diary_loading;
		}
		return R.string.feed_loading;
	}

	public final void loadFeed(final PullToRefreshListView pullListView) {
		// Offset grows by 20 per call and never drops below 20. From 0 the first load asks for 20.
		// load subtracts 20 first, so an offset of 40 reloads at 40.
		offset += 20;
		if (offset < 20) {
			offset = 20;
		}
		DiaryFeed.getInstance().fetchFeed(offset,
				new ResultCallback() {

					@Override
					public void onComplete() {
						// The footer is toggled only when the fragment has not been paused, and
						// stands in the list once. Every completion clears the paused flag.
						if (!paused && getListView() != null) {
							if (DiaryFeed.getInstance().hasMore()) {
								if (getListView().getFooterViewsCount() == 0)
									getListView().addFooterView(footerView);
							} else
								getListView().removeFooterView(footerView);
						}
						paused = false;
						setContentShown(true);
						loadingMore = false;
						if (pullListView != null) {
							pullListView.onRefreshComplete();
						}
						hideLoading();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object result) {
						List<Diary> list = (List<Diary>) result;
						if (getListView() != null && !paused
								&& positionHolder != null) {
							positionHolder
									.savePosition(getListView());
						}
						// A null or empty result leaves the adapter untouched and makes the empty
						// view visible.
						if (list != null && list.size() > 0) {
							if (adapter != null) {
								adapter.clear();
								DiaryAdapter.addAllCompat(adapter, list);
								for (Diary d : list) {
									if (d != null) {
										Boolean liked = DiaryFeed
												.getInstance()
												.isExpanded(
														d.getDiaryId());
										// DiaryFeed's expanded map holds each row's expanded state,
										// stored by DiaryAdapter when the photo is tapped; a row
										// never tapped comes back collapsed.
										if (liked != null)
											d.setExpanded(liked);
									}
								}
							}
						} else if (getListView() != null)
							getListView()
									.getEmptyView()
									.setVisibility(
											View.VISIBLE);
					}
				});
	}

	public final void reloadFeed(PullToRefreshListView pullListView) {
		// Resets the feed and sets offset to 0, so loadFeed asks for 20 again.
		DiaryFeed.getInstance().reset();
		offset = 0;
		loadFeed(pullListView);
	}

	@Override
	public final void load() {
		// Cancels the increment loadFeed is about to make. From 0 this gives -20, which loadFeed
		// raises to 0 and then floors to 20.
		offset -= 20;
		loadFeed(null);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Clears every item first, so only what the superclass adds remains.
		menu.clear();
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Same clearing for the options menu, leaving only what the superclass adds.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, viewGroup,
				savedInstanceState);
		pullListView = (PullToRefreshListView) root
				.findViewById(R.id.feed_list_view);
		((ListView) pullListView.getRefreshableView())
				.setId(android.R.id.list);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public final void onRefresh() {
				reloadFeed(pullListView);
			}
		});
		return root;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BitmapRecycler.recycle(footerView);
		pullListView = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// Home is always consumed here and acts on the list instead of navigating up.
		case android.R.id.home:
			if (getListView() != null)
				getListView().setSelectionFromTop(0,
						getListView().getFirstVisiblePosition());
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set after super.onPause. Callbacks that arrive while paused leave the footer and saved
		// position alone.
		paused = true;
		if (pullListView != null)
			pullListView.onRefreshComplete();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.c.a_2.a().a(
				"feed");
		if (getMyActivity() != null)
			getMyActivity().setActionBarTitle(
					"press");
		// The list stays hidden until a load's onComplete shows it.
		setContentShown(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (adapter == null)
			adapter = new DiaryAdapter(
					getMyActivity(), R.layout.my365_feed, this);
		setAdapter(adapter);
		// The empty view starts invisible and becomes visible only when a load returns nothing.
		getListView().getEmptyView().setVisibility(View.INVISIBLE);
		if (getListView() != null)
			getListView().setOnScrollListener(
					new AbsListView.OnScrollListener() {
						@Override
						public final void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Load the next page when nearing the end of the list
							if (!loadingMore
									&& totalItemCount >= 20) {
								if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
									loadingMore = true;
									loadFeed(null);
								}
							}
						}

						@Override
						public final void onScrollStateChanged(
								AbsListView view, int scrollState) {
						}
					});
		// Inflated anew only while the list holds no footer, so the footer it holds is the one a
		// last page removes.
		if (getListView().getFooterViewsCount() == 0)
			footerView = getActivity().getLayoutInflater().inflate(
					R.layout.shimmered_text, null);
	}

	@Override
	public final void reload() {
		// Runs without a pull view, so no refresh indicator is ended.
		reloadFeed(null);
	}
}
