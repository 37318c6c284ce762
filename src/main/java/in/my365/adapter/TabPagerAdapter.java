/*
 * Drives a ViewPager of fragment pages inside a host MyFragment, with one tab view per page.
 * addPage records each page's class name, its arguments under the tab's tag and the tab under its
 * id. getItem later builds the fragment from those maps by position and registers it with the
 * host, and destroyItem unregisters it. On each page selection the tab backgrounds are redrawn and
 * an InterestingFragment host is told which tab was chosen. The page name is then passed to the
 * tracker, and to a_2 as urlPrefix followed by the tag.
 */
package in.my365.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.c.a_2;

import in.my365.My365Application;
import in.my365.R;
import in.my365.activity.MyActivity;
import in.my365.fragment.InterestingFragment;
import in.my365.fragment.MyFragment;
import in.my365.positionholder.GridViewPositionHolder;
import in.my365.positionholder.ListViewPositionHolder;

import java.util.ArrayList;
import java.util.HashMap;

public final class TabPagerAdapter extends BaseFragmentPagerAdapter implements ViewPager.OnPageChangeListener
{
    /**
     * The host fragment that owns this pager, not a page; the pages are registered with it.
     */
    private MyFragment fragment = null;
    private final ViewPager pager;
    protected HashMap fragmentCache = new HashMap();
    /**
     * Arguments keyed by tab tag. putArgs and addPage replace earlier entries, and a page reads
     * them only when getItem builds it.
     */
    protected HashMap argsByTag = new HashMap();
    
    // Map of all view contained by the paged view container
    protected HashMap tabsById = new HashMap();
    
    // List that keeps the class name of each fragment we should navigate
    protected final ArrayList classNames = new ArrayList();
    protected MyActivity activity;
    private String urlPrefix;
    protected ListViewPositionHolder listPositions = new ListViewPositionHolder();
    protected GridViewPositionHolder gridPositions = new GridViewPositionHolder();
    
    public TabPagerAdapter(MyFragment fragment, ViewPager pager)
    {
        super(fragment.getMyActivity().getSupportFragmentManager());
        this.fragment = fragment;
        this.pager = pager;
        this.activity = fragment.getMyActivity();
        this.pager.setOnPageChangeListener(this);
        // A pager built again with its host's view makes its pages anew; it brings back no state.
        this.pager.setSaveEnabled(false);
    }
    
    /**
     * Only pages built after this call see the new args, because getItem reads them only when it
     * instantiates a fragment.
     */
    public final void putArgs(Bundle args, String tag)
    {
        argsByTag.put(tag, args);
    }
    
    @Override
    public final void onFragmentShown(Fragment fragment)
    {
        if (fragment instanceof MyFragment)
        {
            ((MyFragment) fragment).onShown();
        }
    }
    
    /**
     * Pages are numbered in call order. getItem and onPageSelected look tabs up in tabsById by
     * position, so id has to equal the page's position (0, 1, 2...). A repeated tag replaces the
     * earlier args.
     */
    public final void addPage(Class pageClass, int id, Bundle args, String tag, View tab)
    {
        this.classNames.add(pageClass.getName());
        this.argsByTag.put(tag, args);
        tab.setId(id);
        tab.setTag(tag);
        this.tabsById.put(Integer.valueOf(id), tab);
    }
    
    public final void setUrlPrefix(String prefix)
    {
        this.urlPrefix = prefix;
    }
    
    @Override
    public final void onFragmentHidden(Fragment fragment)
    {
        if (fragment instanceof MyFragment)
        {
            ((MyFragment) fragment).onHidden();
        }
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        Fragment fragment = ((Fragment) object);
        // Unregisters the page from the host, if the host still lists it, before the base class
        // destroys it.
        if(this.fragment.containsFragment(fragment))
        {
            this.fragment.removeFragment((MyFragment)fragment);
        }
        super.destroyItem(container, position, object);
    }
    
    @Override
    public final int getCount()
    {
        return this.classNames.size();
    }
    
    /**
     * tabsById.get(position) boxes the int to an Integer, which matches the keys addPage stored.
     * Every page class must extend MyFragment, or the cast for registration throws. A tag with no
     * args gives the fragment null arguments.
     */
    @Override
    public final Fragment getItem(int position)
    {
        // Instantiates a new fragment
        Fragment fragment = Fragment.instantiate(
                this.activity, (String) classNames.get(position),
                (Bundle) argsByTag.get(((View) tabsById.get(position)).getTag()));
        
        if(!this.fragment.containsFragment(fragment))
        {
            this.fragment.registerFragment((MyFragment)fragment); 
        }
        // fragments is inherited from the base adapter and collects every instance built here.
        fragments.add(fragment);
        return fragment;
    }
    
    @Override
    public final void onPageScrollStateChanged(int state)
    {}
    
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {}
    
    @Override
    public final void onPageSelected(int position)
    {
        // The loop assumes tab ids run from 0 to size - 1; every other tab gets the unselected
        // background.
        View selectedTab = (View) this.tabsById.get(position);
        selectedTab.setBackgroundResource(R.drawable.tab_selected);
        for (int i = 0; i < this.tabsById.size(); i++)
        {
            if (i != position)
            {
                ((View) this.tabsById.get(i)).setBackgroundResource(R.drawable.tab_unselected);
            }
        }
        if(fragment instanceof InterestingFragment)
        {
            ((InterestingFragment)fragment).onTabClick((View) this.tabsById.get(position));
        }
        
        String tag = ((View) this.tabsById.get(position)).getTag().toString();
        MyFragment current = this.fragment;
        // Report the page as "/<simple fragment class name>/<tag>"
        if (My365Application.tracker != null)
        {
            // Example: a host of class in.my365.fragment.InterestingFragment with tab tag "week"
            // is reported as "/InterestingFragment/week".
            String[] nameParts = current.getClass().getName().split("\\.");
            My365Application.tracker.a("/" + nameParts[nameParts.length - 1] + "/" + tag);
        }
        // urlPrefix comes from setUrlPrefix; until it is set, the string begins with "null".
        a_2.a().a(urlPrefix + tag);
    }
}
