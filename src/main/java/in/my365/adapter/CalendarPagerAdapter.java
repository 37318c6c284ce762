package in.my365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import in.my365.d.CalendarCache;
import in.my365.fragment.CalendarFragment;
import in.my365.fragment.MyFragment;
import in.my365.fragment.UserFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter which is used to create a row of calendar fragments for paging
 */
public final class CalendarPagerAdapter extends BaseFragmentPagerAdapter {
    private UserFragment userFragment = null;
    private List fragmentList = new ArrayList();

    /**
     * Construct an adapter
     * @param fragmentManager
     * @param userFragment
     */
    public CalendarPagerAdapter(FragmentManager fragmentManager, UserFragment userFragment) {
        super(fragmentManager);

        this.userFragment = userFragment;
    }

    /**
     * @method dateForPosition
     * Build a date object from an index offset
     * @param position the index offest
     * @return a new date object
     */
    private static Date dateForPosition(int position) {
        // Position 119 is the current month, and each lower position is one month earlier.
        final Date date = new Date();

        CalendarCache.resetToMonthStart(date);

        // setMonth rolls negative months into earlier years. In June (month 5), position 113 gives
        // setMonth(-1), which is December of the previous year.
        date.setMonth(date.getMonth() - (119 - position));

        return date;
    }

    /* (non-Javadoc)
     * @see in.my365.adapter.BaseFragmentPagerAdapter#onFragmentShown(android.support.v4.app.Fragment)
     */
    @Override
    public void onFragmentShown(Fragment fragment) {
        if (fragment instanceof CalendarFragment) {
            ((CalendarFragment)fragment).onShow();
        }
    }

    /* (non-Javadoc)
     * @see in.my365.adapter.BaseFragmentPagerAdapter#onFragmentHidden(android.support.v4.app.Fragment)
     */
    @Override
    public void onFragmentHidden(Fragment fragment) {
        if (fragment instanceof CalendarFragment) {
            ((CalendarFragment)fragment).onHide();
        }
    }

    /* (non-Javadoc)
     * @see in.my365.adapter.BaseFragmentPagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Unregisters the page from the user fragment before the base class recycles its bitmaps
        // and destroys it.
        if (userFragment.containsFragment((Fragment)object)) {
            userFragment.removeFragment((MyFragment)object);
        }

        super.destroyItem(container, position, object);
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // 120 pages, i.e. ten years of months ending with the current month.
        return 120;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int pos) {
        // Each call creates a new page fragment, tracks it for show/hide callbacks and registers
        // it with the user fragment.
        CalendarFragment page = new CalendarFragment(dateForPosition(pos));

        fragments.add(page);

        userFragment.registerFragment(page);

        page.setUserFragment(userFragment);

        return page;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#setPrimaryItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // showMonth is skipped while the user fragment has no activity.
        if (userFragment.getMyActivity() != null) {
            userFragment.showMonth(dateForPosition(position));
        }
    }
}
