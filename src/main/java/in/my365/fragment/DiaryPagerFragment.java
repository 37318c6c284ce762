package in.my365.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.my365.R;
import in.my365.adapter.DiaryPagerAdapter;
import in.my365.c.Reloadable;

/**
 * Pages through the diary ids in the "ids" argument, starting at the index in "position".
 * Arguments must be set.
 */
public class DiaryPagerFragment extends MyFragment implements Reloadable {
	private DiaryPagerAdapter pagerAdapter = null;
	private ViewPager viewPager = null;

	public DiaryPagerFragment() {
		layoutId = R.layout.my365_diary_pager;
		emptyTextRes = R.string.page_loading;
	}

	@Override
	public final void load() {
		for (Fragment f : childFragments) {
			if (f instanceof MyFragment) {
				((MyFragment) f).refresh();
				hideLoading();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, viewGroup,
				savedInstanceState);
		viewPager = (ViewPager) root.findViewById(R.id.pager);
		// Its pages leave with the view (MyFragment.onDestroyView): a view built again makes them anew.
		viewPager.setSaveEnabled(false);
		pagerAdapter = new DiaryPagerAdapter(getSherlockActivity()
				.getSupportFragmentManager(), getArguments().getLongArray(
				"ids"), this, viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(getArguments().getInt("position"));
		return root;
	}

	@Override
	public void onDestroyView() {
		// The pager saves no state, so the page shown is the one it opens at when built again.
		getArguments().putInt("position", viewPager.getCurrentItem());
		super.onDestroyView();
	}

	@Override
	public final void reload() {
		// Reload is passed on to every child MyFragment.
		for (Fragment f : childFragments) {
			if (f instanceof MyFragment) {
				((MyFragment) f).reload();
				hideLoading();
			}
		}
	}
}
