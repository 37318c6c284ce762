/*
 * Shows one tag's photos on two pager pages: Popular (PopularFragment with place "popular") and
 * New (GridAddingFragment with place "new"). Both pages start with the tagId from the arguments.
 * onResume settles the tag, sets the follow state and the title, and switches the action bar to
 * list navigation. The list offers a dropdown of tags, and picking one pushes the new tag into the
 * PopularFragment children and refreshes them. onStop puts the action bar back to standard
 * navigation and hides the ad view. load and reload are passed on to each child fragment.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;

import in.my365.R;
import in.my365.adapter.DropDownAdapter;
import in.my365.adapter.TabPagerAdapter;
import in.my365.c.Reloadable;
import in.my365.d.ResultCallback;
import in.my365.d.Tag;
import in.my365.d.TagDao;
import in.my365.util.TagImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.AMoAdView;

public class TagTabFragment extends MyFragment implements View.OnClickListener,
        Reloadable {
    private TabPagerAdapter pagerAdapter = null;
    private ViewPager viewPager = null;
    /**
     * Records the page index chosen by onClick.
     */
    private int selectedIndex = 0;
    /**
     * Zero means no tag chosen yet. onResume then takes the tag from the arguments, and the
     * dropdown overwrites it on each selection.
     */
    int tagId = 0;

    public TagTabFragment() {
        this.layoutId = R.layout.tag_tab_fragment;
        this.menuId = R.menu.menu_comment;
    }

    @Override
    public final void load() {
        // Asks each MyFragment child to refresh, and hides this fragment's loading indicator after
        // each one.
        for(Fragment f : this.childFragments) {
            if(f instanceof MyFragment) {
                ((MyFragment) f).refresh();
                this.hideLoading();
            }
        }
    }

    private void loadTagTabs() {
        final ActionBar actionBar = getMyActivity().getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Each entry's "id" value is turned into an Integer through toString, and the matching Tag
        // is then queried from TagDao.
        final ArrayList<HashMap<String, Object>> tagList = TagImageLoader
                .loadTagInfo();
        final DropDownAdapter tagAdapter = new DropDownAdapter(this.getContext());
        for(HashMap<String, Object> entity : tagList) {
            TagDao.getInstance().queryTagAsync(
                    Integer.valueOf(entity.get("id").toString()),
                    new ResultCallback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public final void onSuccess(Object result) {
                            List<Tag> records = (List<Tag>) result;
                            // The first record found for each id is added to the dropdown.
                            tagAdapter.add(records.get(0));
                        }
                    });
        }

        actionBar.setListNavigationCallbacks(tagAdapter,
                new ActionBar.OnNavigationListener() {
                    @Override
                    public final boolean onNavigationItemSelected(
                            int itemPosition, long itemId) {
                        // For example, choosing the item whose tag id is 12 sets the title to
                        // "tag_12".
                        tagId = tagAdapter.getItem(itemPosition).getId();
                        if(getMyActivity() != null) {
                            getMyActivity().setActionBarTitle(
                                    "tag_" + String.valueOf(tagId));
                        }
                        // Both pages get the new tag and load again: the New page's
                        // GridAddingFragment is a PopularFragment too. The follow state is
                        // recomputed from the tags TagDao holds.
                        for(Fragment f : childFragments) {
                            if(f instanceof PopularFragment) {
                                setTagFollowed(TagDao.getInstance().getTags()
                                        .contains(tagId));
                                ((PopularFragment) f).setTagId(tagId);
                                ((MyFragment) f).refresh();
                                hideLoading();
                            }
                        }
                        // Returns false, leaving the selection event unconsumed.
                        return false;
                    }
                });

        // Selects the dropdown item whose id equals tagId, looking only among the items the
        // adapter holds at this point. If none matches, the selection stays unchanged.
        for(int i = 0; i < tagAdapter.getCount(); i++) {
            if(tagAdapter.getItem(i).getId() == this.tagId) {
                actionBar.setSelectedNavigationItem(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String label = v.getTag().toString();
        int selectedTabIndex = -1;
        // The tapped view's tag decides the page, ignoring case: "Popular" is page 0 and "New" is
        // page 1.
        if(label.equalsIgnoreCase("Popular")) {
            selectedTabIndex = 0;
        } else if(label.equalsIgnoreCase("New")) {
            selectedTabIndex = 1;
        }
        this.selectedIndex = selectedTabIndex;
        this.viewPager.setCurrentItem(selectedTabIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        this.viewPager = (ViewPager) root.findViewById(R.id.pager);
        // Set before the pager adapter is built.
        this.retainChildren = true;
        this.pagerAdapter = new TabPagerAdapter(this, this.viewPager);
        this.viewPager.setAdapter(this.pagerAdapter);
        Bundle popularArgs = new Bundle();
        // Reads the arguments without a null check, so this fragment needs a Bundle holding
        // "tagId" when it is created.
        popularArgs.putInt("tagId", this.getArguments().getInt("tagId"));
        popularArgs.putString("place", "popular");
        View popularButton = root.findViewById(R.id.popular_label_button);
        popularButton.setOnClickListener(this);
        this.pagerAdapter.addPage(PopularFragment.class, 0, popularArgs, "Popular",
                popularButton);
        Bundle newArgs = new Bundle();
        newArgs.putInt("tagId", this.getArguments().getInt("tagId"));
        newArgs.putString("place", "new");
        View newButton = root.findViewById(R.id.new_label_button);
        newButton.setOnClickListener(this);
        this.pagerAdapter.addPage(GridAddingFragment.class, 1, newArgs, "New",
                newButton);
        this.pagerAdapter.notifyDataSetChanged();
        // The pager opens on the New page, index 1.
        this.viewPager.setCurrentItem(1);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tag is taken from the arguments only while tagId is still 0, so a tag picked from
        // the dropdown survives a pause and resume.
        if((this.getArguments() != null) && (tagId == 0)) {
            tagId = this.getArguments().getInt("tagId");
        }
        setTagFollowed(TagDao.getInstance().getTags().contains(tagId));
        if(this.getMyActivity() != null) {
            this.getMyActivity().setActionBarTitle("tag_" + String.valueOf(this.tagId));
            this.loadTagTabs();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(getMyActivity() != null) {
            // Undoes the list navigation mode that loadTagTabs set, so other screens get the
            // normal action bar.
            getMyActivity().getSupportActionBar().setNavigationMode(
                    ActionBar.NAVIGATION_MODE_STANDARD);
            AMoAdView adView = (AMoAdView) getMyActivity().findViewById(
                    R.id.adview);
            if(adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void reload() {
        // reload resets the children's data, while load only refreshes it.
        for(Fragment f : this.childFragments) {
            if(f instanceof MyFragment) {
                ((MyFragment) f).reload();
                this.hideLoading();
            }
        }
    }
}
