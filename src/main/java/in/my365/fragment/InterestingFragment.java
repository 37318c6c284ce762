/*
 * Builds a tabbed pager from the tab list returned by the API client's getInteresting call,
 * creating a TabPagerAdapter and passing each tab to addTab. A tab's type picks the page class
 * through getTypeOrdinals, and its api_name picks the tab button it binds to. Only positions 0 to
 * 3 can get pages. Second and later event tabs instead become items in a QuickAction popup, with
 * their arguments kept in tabArgs. Choosing a popup item hands those arguments to an existing
 * EventFragment or to the adapter. The static currentTab carries the selected position across
 * clicks, popup choices and new instances, and load and reload fan out to child MyFragments.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.my365.R;
import in.my365.adapter.TabPagerAdapter;
import in.my365.activity.MainActivity;
import in.my365.c.Reloadable;
import in.my365.network.ApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.cyberagent.AMoAdView;

public class InterestingFragment extends MyFragment implements View.OnClickListener, Reloadable, net.londatiga.android.QuickAction.OnActionItemClickListener {
    /**
     * Static, so the selected position is shared by all instances and reused when a new instance
     * builds its pager.
     */
    static int currentTab = 0;
    /**
     * Keyed by Integer pager position, holding the tab Bundle that onItemClick(pos) reads back later.
     */
    HashMap tabArgs = new HashMap();
    /**
     * Created when the second event tab is added; while it is null, the Event tab switches the
     * pager directly.
     */
    net.londatiga.android.QuickAction eventPopup = null;
    /**
     * Counts event tabs bound to a tab button; reset before each tab list is processed.
     */
    int eventTabCount = 0;
    TabPagerAdapter pagerAdapter = null;
    ViewPager pager = null;

    static void addTab(InterestingFragment fragment, HashMap tab, View root) {
        Bundle args = new Bundle();
        // Every page receives the tab's api_name as its place argument.
        args.putString("place", tab.get("api_name").toString());
        Class<?> tabClass = PopularFragment.class;
        // The new tab's pager position is the adapter's page count before this tab is added.
        int pos = fragment.pagerAdapter.getCount();
        LayoutMode type = LayoutMode.valueOf(tab.get("type").toString());
        // getTypeOrdinals maps Grid to 1, PhotoWithUser to 2, Community to 3 and PhotoWithBanner
        // to 4; Grid and any other type keep PopularFragment, and Community tabs add nothing.
        switch (getTypeOrdinals()[type.ordinal()]) {
            case 2:
                tabClass = StarUserFragment.class;
                break;
            case 3:
            	return;
            case 4:
                tabClass = EventFragment.class;
                HashMap params = (HashMap) tab.get("params");
                if (params != null && !(params.isEmpty())) {
                    args.putString("banner", params.get("banner").toString());
                    args.putString("url", params.get("url").toString());
                }
                // tag_id is read from the tab's query map and parsed as an integer for every event
                // tab, whether or not it has params.
                args.putInt("tagId", Integer.valueOf(((HashMap) tab.get("query")).get("tag_id").toString()));
                // From the second event tab on, the arguments are also kept in tabArgs under this
                // position for onItemClick(pos).
                if (fragment.eventTabCount > 0) {
                    // Example, assuming each earlier tab added one page: with popular, new, star
                    // and an event tab at positions 0 to 3, the event tab is checked while the
                    // count is still 0 and becomes a page. The count then rises to 1, so a further
                    // event tab at position 4 is stored in tabArgs and added to the popup.
                    if (fragment.eventPopup == null) {
                        fragment.eventPopup = new net.londatiga.android.QuickAction(fragment.getContext());
                    }
                    fragment.tabArgs.put(pos, args);
                    net.londatiga.android.ActionItem eventItem = new net.londatiga.android.ActionItem(pos, tab.get("name").toString());
                    fragment.eventPopup.addActionItem(eventItem);
                    fragment.eventPopup.setOnActionItemClickListener(fragment);
                    break;
                }
                break;
        }
        // Only the first four positions are bound to tab buttons and added as pages; later tabs
        // get no page here.
        if (pos <= 3) {
            String title = null;
            int resId = 0;
            String apiName = tab.get("api_name").toString();
            if (apiName.equalsIgnoreCase("popular")) {
                title = "Popular";
                resId = R.id.tab_popular;
            } else if (apiName.equalsIgnoreCase("new")) {
                // A new tab carrying a query is the event tab; it raises eventTabCount only here,
                // after the popup check above has already run for it.
                if (!tab.containsKey("query")) {
                    title = "New";
                    resId = R.id.tab_new;
                } else {
                    title = "Event";
                    resId = R.id.tab_event;
                    fragment.eventTabCount++;
                }
            } else if (apiName.equalsIgnoreCase("star")) {
                title = "User";
                resId = R.id.tab_user;
            } else if (apiName.equalsIgnoreCase("community")) {
            	return;
            }
            // When no view matches the id, no page is added for this tab.
            View tabView = root.findViewById(resId);
            if (tabView != null) {
                tabView.setOnClickListener(fragment);
                fragment.pagerAdapter.addPage(tabClass, pos, args, title, tabView);
            }
        }
    }

    static void resetEventTabs(InterestingFragment fragment) {
        fragment.eventTabCount = 0;
    }

    public InterestingFragment() {
        this.layoutId = R.layout.fragment_notice;
        this.menuId = R.menu.interesting;
    }

    @Override
    public final void onItemClick(int pos) {
        // The Bundle that addTab stored for this position supplies the tag id, banner and url.
        int tagId = ((Bundle) this.tabArgs.get(Integer.valueOf(pos))).getInt("tagId");
        String banner = ((Bundle) this.tabArgs.get(Integer.valueOf(pos))).getString("banner");
        String url = ((Bundle) this.tabArgs.get(Integer.valueOf(pos))).getString("url");
        // If an EventFragment is already among the children, it is updated in place; otherwise the
        // arguments go to the pager adapter under the Event title. Either way the pager then shows
        // currentTab, which onClick set to 3 before opening the popup.
        Iterator<Fragment> it = this.childFragments.iterator();
        while (it.hasNext()) {
            Fragment fragment = it.next();
            if (fragment instanceof EventFragment) {
                ((EventFragment) fragment).setParams(tagId, banner, url);
                this.pager.setCurrentItem(currentTab);
                return;
            }
        }
        this.pagerAdapter.putArgs((Bundle) this.tabArgs.get(Integer.valueOf(pos)), "Event");
        this.pager.setCurrentItem(currentTab);
    }

    public final void onTabClick(View v) {
    	setEventMode(v.getTag().equals("Event"));
    }

    @Override
    public final void load() {
        // hideLoading runs once for each child MyFragment, not once overall.
        Iterator<Fragment> it = this.childFragments.iterator();
        while (it.hasNext()) {
            Fragment fragment = it.next();
            if (fragment instanceof MyFragment) {
                ((MyFragment) fragment).refresh();
                hideLoading();
            }
        }
    }

    @Override
    public final void reload() {
        // Same fan-out as load, but each child's reload is called instead of refresh.
        Iterator<Fragment> it = this.childFragments.iterator();
        while (it.hasNext()) {
            Fragment fragment = it.next();
            if (fragment instanceof MyFragment) {
                ((MyFragment) fragment).reload();
                hideLoading();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tags map to fixed positions 0 to 3; any other tag leaves pos at -1, and that value is
        // used as it is.
        int pos = -1;
        String tag = v.getTag().toString();
        if (tag.equalsIgnoreCase("Popular")) {
            pos = 0;
        } else if (tag.equalsIgnoreCase("New")) {
            pos = 1;
        } else if (tag.equalsIgnoreCase("User")) {
            pos = 2;
        } else if (tag.equalsIgnoreCase("Event")) {
            pos = 3;
        }
        // Set before any hand-off, because onItemClick(pos) later selects the page from currentTab.
        currentTab = pos;
        // When a popup exists, the Event tab opens it and the page changes only after an item is
        // chosen, in onItemClick.
        if (pos == 3 && this.eventPopup != null) {
            this.eventPopup.show(v);
        } else {
            this.pager.setCurrentItem(pos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final View v = view;
        getApiClient().getInteresting(new ApiCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public final void onResponse(HashMap json) {
                // If getApiClient returns null by the time the response arrives, the response is
                // ignored.
                if (getApiClient() != null) {
                    if (!getApiClient().hasError(json)) {
                        // The pager is found through getView, while tab buttons are found in the
                        // view captured when the request was made.
                        pager = ((ViewPager) getView().findViewById(R.id.pager));
                        pagerAdapter = new TabPagerAdapter(InterestingFragment.this, pager);
                        pagerAdapter.setUrlPrefix("interesting-");
                        pager.setAdapter(pagerAdapter);
                        ArrayList<HashMap> tabs = (ArrayList<HashMap>) ((HashMap) getApiClient().getResponse(json)).get("tabs");
                        // eventTabCount is cleared before the tabs are walked, so the popup rule
                        // in addTab starts again for this list.
                        InterestingFragment.resetEventTabs(InterestingFragment.this);
                        Iterator<HashMap> it = tabs.iterator();
                        while (it.hasNext()) {
                        	InterestingFragment.addTab(InterestingFragment.this, it.next(), v);
                        }
                        pagerAdapter.notifyDataSetChanged();
                        // Restores the shared currentTab once all pages have been added.
                        pager.setCurrentItem(currentTab);
                        return;
                    }
                    showMessage(getApiClient().getErrorMessage(json));
                }
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getMyActivity() instanceof MainActivity) {
            // The ad view is looked up and hidden on stop only when the host is a MainActivity.
            AMoAdView ads = (AMoAdView) getMyActivity().findViewById(R.id.amoads);
            if (ads != null) {
                ads.setVisibility(View.GONE);
            }
        }
    }

	private static int[] typeOrdinals = null;
	static int[] getTypeOrdinals() {
		// Built once and cached in the static field; every slot starts at 0.
		if (typeOrdinals == null) {
			int[] arr = new int[LayoutMode.values().length];
			// A constant that is absent at run time throws NoSuchFieldError, which is caught so
			// its slot stays 0.
			try {
		        arr[LayoutMode.Community.ordinal()] = 3;
		    } catch (NoSuchFieldError e) {
		    }
			try {
		        arr[LayoutMode.Grid.ordinal()] = 1;
		    } catch (NoSuchFieldError e) {
		    }
			try {
		        arr[LayoutMode.PhotoWithBanner.ordinal()] = 4;
		    } catch (NoSuchFieldError e) {
		    }
			try {
		        arr[LayoutMode.PhotoWithUser.ordinal()] = 2;
		    } catch (NoSuchFieldError e) {
		    }
			typeOrdinals = arr;
		}
		return typeOrdinals;
	}
}
