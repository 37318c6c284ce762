/*
 * Shows a photo grid of diaries for one tag, with an optional banner image above it. The tag id,
 * banner and url come either from setParams, which loads at once, or from the arguments in onStart
 * when setParams has not set them. load makes the banner open a PageFragment for the url, loads
 * the banner image, and asks PhotoGridCache for the grid of the "place" argument and the tag. Each
 * non-null result replaces the adapter's contents. A pull-down runs reload, which drops the cache
 * entry before loading.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import in.my365.R;
import in.my365.adapter.PhotoGridAdapter;
import in.my365.c.Reloadable;
import in.my365.d.Diary;
import in.my365.d.PhotoGridCache;
import in.my365.d.ResultCallback;
import in.my365.util.ImageLoadTask;

import java.util.List;

public class EventFragment extends MyGridFragment implements Reloadable {
	/**
	 * Created once in onStart and reused across restarts.
	 */
	PhotoGridAdapter adapter = null;
	private BannerHolder bannerHolder = null;
	PullToRefreshGridView refreshView = null;
	/**
	 * 0 means not yet set, in which case onStart reads it from the "tagId" argument.
	 */
	int tagId = 0;
	private String banner = null;
	private String url = null;

	public EventFragment() {
		layoutId = R.layout.my365_event;
		emptyTextRes = R.string.diary_loading;
	}

	/**
	 * Loads right away. bannerHolder must already exist, so this must not be called before
	 * onCreateView.
	 */
	public final void setParams(int tagId, String banner, String url) {
		this.tagId = tagId;
		this.banner = banner;
		this.url = url;
		load();
	}

	@Override
	public final void load() {
		// Copied into finals so the banner's click listener keeps this load's values.
		final String banner = this.banner;
		final String url = this.url;
		// The banner is wired and loaded only when the layout has an event_banner view.
		if (bannerHolder.bannerImage != null) {
			bannerHolder.bannerImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();
					fragmentTransaction.addToBackStack(null);
					// The page replaces whatever container holds this fragment. With the back
					// stack entry, Back returns to the grid.
					int containerId = getContainerId();
					MyFragment fragment = new PageFragment();
					fragment.prepare();
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putInt("tagId", EventFragment.this.tagId);
					fragment.setArguments(bundle);
					fragmentTransaction.replace(containerId, fragment)
							.commit();
				}
			});
			ImageLoadTask.load(this.getMyActivity(), banner,
					bannerHolder.bannerImage, null);
		}

		final int tagId = this.tagId;
		PhotoGridCache
				.getInstance()
				.load(getArguments().getString("place"), tagId,
						new ResultCallback() {
							@Override
							public final void onComplete() {
								setContentShown(true);
								hideLoading();
								if (refreshView != null) {
									// Ends the pull-to-refresh indicator whether or not the load
									// began with a pull.
									refreshView.onRefreshComplete();
								}
							}

							@SuppressWarnings("unchecked")
							@Override
							public final void onSuccess(
									Object result) {
								List<Diary> diaryList = (List<Diary>) result;
								// A null result leaves the grid as it was. A list replaces the
								// adapter's contents in order.
								if (diaryList != null) {
									com.c.a_2.a()
											.a(
													"event-tagId="
															+ String.valueOf(tagId));
									if (adapter != null) {
										adapter.clear();
										for (Diary diary : diaryList)
											adapter.addPhoto(diary);
									}
								}
							}
						});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, viewGroup,
				savedInstanceState);
		refreshView = (PullToRefreshGridView) root
				.findViewById(R.id.picture_grid_view);
		((GridView) refreshView.getRefreshableView())
				.setId(android.R.id.list);
		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public final void onRefresh() {
						EventFragment.this.reload();
					}
				});
		BannerHolder bannerHolder = new BannerHolder();
		bannerHolder.bannerImage = (ImageView) root
				.findViewById(R.id.event_banner);
		// Assigned only after its image is looked up. load and setParams depend on this holder
		// existing.
		this.bannerHolder = bannerHolder;
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any refresh indicator still running when the fragment leaves the foreground.
		refreshView.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The grid stays hidden until the load callback's onComplete shows it.
		setContentShown(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (adapter == null) {
			adapter = new PhotoGridAdapter(
					getMyActivity(), R.layout.item_photo, getGridView(), this);
		}
		setAdapter(adapter);
		// Example: if setParams(7, ...) ran first, tagId is 7 and the argument is ignored.
		if (tagId == 0) {
			tagId = getArguments().getInt("tagId");
			com.c.a_2.a()
					.a("tagId", String.valueOf(tagId));
		}

		// Arguments fill banner and url only when neither was set. A single set value keeps both
		// as they are.
		if (banner == null && url == null) {
			banner = getArguments().getString("banner");
			url = getArguments().getString("url");
		}
	}

	@Override
	public final void reload() {
		// The key is place + "_" + tagId, for example "top_7" for place "top" and tag 7.
		PhotoGridCache.getInstance().remove(
				getArguments().getString("place") + "_" + tagId);
		load();
	}
}
