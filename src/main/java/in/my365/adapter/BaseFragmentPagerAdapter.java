package in.my365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import in.my365.fragment.MyFragment;
import in.my365.util.BitmapRecycler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract class to manage shared lifecycle stuff for fragment pagers
 */
public abstract class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Live pages created by subclasses' getItem and dropped in destroyItem. setPrimaryItem walks
     * this list to send show/hide callbacks.
     */
    protected List fragments = new ArrayList();

    public ArrayList pendingFragments = new ArrayList();

    /**
     * Starts at -1 so the first setPrimaryItem call always sends callbacks.
     */
    int currentPosition = -1;

    private final FragmentManager fragmentManager;

    /**
     * @param fm
     */
    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);

        this.fragmentManager = fm;
    }

    /**
     * onFragmentShown
     * Triggered when a fragment is shown, should be implemented
     * @param fragment
     */
    public abstract void onFragmentShown(Fragment fragment);

    /**
     * onFragmentHidden
     * Triggered when a fragment is hidden, should be implemented
     * @param fragment
     */
    public abstract void onFragmentHidden(Fragment fragment);

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentStatePagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(object);

        // Assumes every page is a MyFragment. Bitmaps are recycled while the page's view is still
        // reachable.
        BitmapRecycler.recycle(((MyFragment)object).getView());

        super.destroyItem(container, position, object);
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#setPrimaryItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The pager calls setPrimaryItem repeatedly for the same page, so callbacks fire only when
        // the position changes.
        if (currentPosition != position) {
            currentPosition = position;

            Iterator fragmentIterator = fragments.iterator();
            Fragment fragment = null;

            while (fragmentIterator.hasNext()) {
                fragment = (Fragment)fragmentIterator.next();

                // Compared by identity. Every other tracked page is hidden before the primary one
                // is shown.
                if (fragment != object) {
                    onFragmentHidden(fragment);
                }
            }

            onFragmentShown((Fragment)object);
        }
    }
}
