/*
 * Hosts three NewsFragment pages in a ViewPager, with types "all", "comment_my_diary" and
 * "information", each bound to a tab view whose click selects its page. onCreateView builds the
 * TabPagerAdapter and the per-page argument bundles. onResume calls
 * MainActivity.updateBadge(false) and binds the NewsCache counts to the tab labels. onReload and
 * onReloadPage walk childFragments and forward reload or load to each MyFragment child.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.my365.AppFonts;
import in.my365.R;
import in.my365.activity.MainActivity;
import in.my365.adapter.TabPagerAdapter;
import in.my365.d.NewsCache;
import in.my365.c.Reloadable;

public class NewsTabFragment extends MyFragment implements View.OnClickListener, Reloadable {

	private TabPagerAdapter pagerAdapter = null;
	private ViewPager viewPager = null;
	private int selectedTab = 0;

	public NewsTabFragment() {
		super();
		layoutId = R.layout.news_tabs;
		menuId = R.menu.menu_news_tabs;
		retainInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getMyActivity() != null)
			((MainActivity) getMyActivity()).updateBadge(false);
		updateFonts();
	}

	/**
	 * Needs getView() to be non-null. Exceptions while setting the typeface, such as a missing
	 * label, are printed, and the counts are still bound.
	 */
	private void updateFonts() {
		TextView notificationCount = (TextView) getView().findViewById(
				R.id.notificationTextView);
		TextView informationCount = (TextView) getView().findViewById(
				R.id.informationTextView);
		try {
			notificationCount.setTypeface(AppFonts.font);
			informationCount.setTypeface(AppFonts.font);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NewsCache.getInstance().bindCounts(notificationCount, informationCount);

	}

	@Override
	public final void onReloadPage() {
		// Only MyFragment children are affected.
		for (Fragment fragment : childFragments) {
			if (fragment instanceof MyFragment) {
				((MyFragment) fragment).load();
				hideLoading();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tab's tag text is compared case-insensitively with the page titles.
		String tabName = v.getTag().toString();
		int index = -1;
		if (tabName.equalsIgnoreCase("All"))
			index = 0;
		else if (tabName.equalsIgnoreCase("Comment"))
			index = 1;
		else if (tabName.equalsIgnoreCase("Information"))
			index = 2;

			selectedTab = index;
			this.viewPager.setCurrentItem(index);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		viewPager = (ViewPager) root.findViewById(R.id.myPager);
		pagerAdapter = new TabPagerAdapter(this, viewPager);
		pagerAdapter.setUrlPrefix("news-");
		viewPager.setAdapter(pagerAdapter);
		
		// diaryId is copied only for the first two pages and only when arguments exist; the
		// information page gets just its type.
		Bundle allArgs = new Bundle();
		allArgs.putString("type", "all");
		if (getArguments() != null)
			allArgs.putLong("diaryId", getArguments().getLong("diaryId"));

		View allTab = root.findViewById(R.id.notificationsTab);
		allTab.setOnClickListener(this);
		pagerAdapter.addPage(
				in.my365.fragment.NewsFragment.class, 0, allArgs, "All"
				, allTab);

		Bundle commentArgs = new Bundle();
		commentArgs.putString("type", "comment_my_diary");
		if (getArguments() != null)
			commentArgs.putLong("diaryId", getArguments().getLong("diaryId"));
		View commentTab = root.findViewById(R.id.myDiaryTab);
		commentTab.setOnClickListener(this);
		pagerAdapter.addPage(
				in.my365.fragment.NewsFragment.class, 1, commentArgs, "Comment", commentTab);

		Bundle informationArgs = new Bundle();
		informationArgs.putString("type", "information");
		View informationTab = root.findViewById(R.id.infoPageTab);
		informationTab.setOnClickListener(this);
		pagerAdapter.addPage(in.my365.fragment.NewsFragment.class, 2,
				informationArgs, "Information",  informationTab);
		
		// Called after all three addPage calls so the pager sees the complete set.
		pagerAdapter.notifyDataSetChanged();

		return root;
	}

	@Override
	public final void onReload() {
		// Each child reloads and the loading indicator is hidden; then the labels and counts are
		// bound again.
		for (Fragment fragment : childFragments) {
			if (fragment instanceof MyFragment) {
				((MyFragment) fragment).reload();
				hideLoading();
			}
		}
		updateFonts();
	}
}
