/*
 * Shows a grid of diary photos for one place (by default "popular") and an optional tag, taking
 * the data from the shared PhotoGridCache. onStart reads the place and tag from the arguments and
 * sets the adapter, creating it only once. load asks the cache for that place and tag and swaps
 * the grid's photos for the result. Pulling down on the grid calls reload, which drops the
 * matching cache entry before loading. The cache callback's onComplete reveals the content and
 * ends the pull spinner.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import in.my365.R;
import in.my365.adapter.PhotoGridAdapter;
import in.my365.c.Reloadable;
import in.my365.d.Diary;
import in.my365.d.PhotoGridCache;
import in.my365.d.ResultCallback;

import java.util.List;

public class PopularFragment extends MyGridFragment implements Reloadable {
	protected PhotoGridAdapter adapter = null;
	protected PullToRefreshGridView pullList = null;
	protected String place = "popular";
	/**
	 * Zero means no tag. reload adds the tag to the cache key only when this is positive.
	 */
	protected int tagId = 0;

	public PopularFragment() {
		this.layoutId = R.layout.photo_grid_fragment;
		this.menuId = R.menu.menu_plain;
	}

	public final void setTagId(int tid) {
		this.tagId = tid;
	}

	@Override
	public void load() {
		PhotoGridCache.getInstance().load(this.place, this.tagId,
				new ResultCallback() {
					@Override
					public final void onSuccess(Object result) {
						List<Diary> dlist = (List<Diary>) result;
						// If the result is null, or load ran before onStart created the adapter,
						// the grid keeps the photos it already has.
						if(dlist == null || (adapter == null)) {
							return;
						}
						// Clearing first makes each load replace the grid's contents instead of
						// appending to them.
						adapter.clear();
						for(Diary d : dlist) {
							adapter.addPhoto(d);
						}
					}

					@Override
					public final void onComplete() {
						// This step reveals the content that onResume hid, and stops the spinner a
						// pull gesture started.
						setContentShown(true);
						hideLoading();
						if(pullList != null) {
							pullList.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		this.pullList = (PullToRefreshGridView) root
				.findViewById(R.id.pull_to_refresh_gird_view);
		GridView grid = this.pullList.getRefreshableView();
		// Gives the inner grid the standard list id, so any lookup by android.R.id.list finds this
		// grid.
		grid.setId(android.R.id.list);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public final void onRefresh() {
				reload();
			}
		});

		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends any running refresh animation, so the spinner is not left turning when the fragment
		// comes back.
		if(this.pullList != null) {
			this.pullList.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The content stays hidden until load's onComplete shows it again.
		setContentShown(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if(this.getArguments() != null) {
			this.place = this.getArguments().getString("place");
			// The tag is taken from the arguments only when it is positive, so a missing or zero
			// value keeps the tag given through setTagId.
			if(this.getArguments().getInt("tagId") > 0) {
				this.tagId = this.getArguments().getInt("tagId");
			}
		}
		// The adapter is created once and reused across stop and start, so the photos it holds
		// survive.
		if(this.adapter == null) {
			adapter = new PhotoGridAdapter(this.getContext(),
					R.layout.photo_grid_fragment, this.getGridView(), this);
		}
		setAdapter(this.adapter);
	}

	@Override
	public final void reload() {
		// The key is the place, or place_tagId when a tag is set (for example "popular_12"). Only
		// that entry is removed, so load fetches it fresh.
		String key = this.place;
		if(this.tagId > 0) {
			key = this.place + "_" + String.valueOf(this.tagId);
		}

		PhotoGridCache.getInstance().remove(key);
		this.load();
	}
}
