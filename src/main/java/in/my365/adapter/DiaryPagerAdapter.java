package in.my365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import in.my365.fragment.DiaryFragment;
import in.my365.fragment.MyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter which is used to create a set of diary fragments for paging
 */
public final class DiaryPagerAdapter extends BaseFragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private MyFragment myFragment = null;

    /**
     * Boxed copies of the constructor's ids. Their order is the page order, and an empty array
     * gives zero pages.
     */
    private List diaryIds = new ArrayList();
    private ViewPager viewPager = null;

    /**
     * @param fm
     * @param ids
     * @param myFragment
     * @param viewPager
     */
    public DiaryPagerAdapter(FragmentManager fm, long[] ids, MyFragment myFragment, ViewPager viewPager) {
        super(fm);

        for (int i = 0; i < ids.length; i++) {
            diaryIds.add(Long.valueOf(ids[i]));
        }

        this.myFragment = myFragment;

        this.viewPager = viewPager;
        // The adapter becomes the pager's single page change listener, replacing any earlier one.
        this.viewPager.setOnPageChangeListener(this);
    }

    /* (non-Javadoc)
     * @see in.my365.adapter.BaseFragmentPagerAdapter#onFragmentShown(android.support.v4.app.Fragment)
     */
    @Override
    public void onFragmentShown(Fragment fragment) {
        // Shown pages get onPageShown and hidden pages get onPageHidden.
        if (fragment instanceof MyFragment) {
            ((MyFragment)fragment).onPageShown();
        }
    }

    /* (non-Javadoc)
     * @see in.my365.adapter.BaseFragmentPagerAdapter#onFragmentHidden(android.support.v4.app.Fragment)
     */
    @Override
    public void onFragmentHidden(Fragment fragment) {
        if (fragment instanceof MyFragment) {
            ((MyFragment)fragment).onPageHidden();
        }
    }

    /* (non-Javadoc)
     * @see in.my365.adapter.BaseFragmentPagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Unregisters the page from the owning fragment before the base class recycles its
        // bitmaps.
        if (myFragment.containsFragment((Fragment)object)) {
            myFragment.removeFragment((MyFragment)object);
        }

        super.destroyItem(container, position, object);
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return diaryIds.size();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int pos) {
        final DiaryFragment page = new DiaryFragment((Long)diaryIds.get(pos));

        // prepare runs before the page is tracked and registered.
        page.prepare();

        fragments.add(page);

        myFragment.registerFragment(page);

        return page;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
        // we don't care about this
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // we don't care about this
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int arg0) {
    }
}
