/*
 * Shows one user's profile. It loads the user through UserDao by screen name, or else by numeric
 * id, and fills counts, website, bio and a follow-request banner into a UserViewHolder. It also
 * hosts a month calendar ViewPager whose arrows move one page at a time. onCreateView must run
 * first, because it creates the holder and the pager that the other methods use. The load callback
 * stores the user and invalidates the options menu, so getMenuId picks a menu from the user's
 * flags, and each menu action calls UserDao and then refresh. The scroll position of the R.id.lv
 * view is kept in a ViewPositionHolder across pause, resume and saved state.
 */
package in.my365.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import in.my365.My365Application;
import in.my365.R;
import in.my365.adapter.CalendarPagerAdapter;
import in.my365.c.Reloadable;
import in.my365.d.NewsCache;
import in.my365.d.User;
import in.my365.d.ResultCallback;
import in.my365.d.UserDao;
import in.my365.positionholder.ViewPositionHolder;
import in.my365.util.AppConfig;
import in.my365.util.DateFormatter;
import in.my365.util.ImageLoadTask;
import in.my365.util.UserSession;
import in.my365.util.ViewDebouncer;

import java.util.Date;

public class UserFragment extends MyFragment implements Reloadable {

    /**
     * Replaced by onSaveInstanceState and taken back from the saved bundle in onActivityCreated.
     * Saving and restoring are skipped while it is null.
     */
    protected ViewPositionHolder positionHolder = new ViewPositionHolder();
    
    /**
     * Null until onCreateView. bindUserViews and the load callback read it, and the callback skips
     * the banner while it is still null.
     */
    UserViewHolder viewHolder = null;
    
    /**
     * Written by the load callback and read by the menu, click and reload code. It is volatile so
     * that those readers see the latest record whatever thread runs them.
     */
    volatile User user = null;
    
    ViewPager pager = null;
    /**
     * Built with the activity's fragment manager, not this fragment's child manager, which is why
     * the pager's state saving is turned off in onCreateView.
     */
    private CalendarPagerAdapter pagerAdapter = null;
    
    /**
     * Sets the inherited layout and menu ids. Until a user loads, getMenuId also answers with the
     * blank menu.
     */
    public UserFragment() {
        layoutId = R.layout.llayout_user;
        menuId = R.menu.title_blank;
    }

    /**
     * Re-run after every load, because applyUser calls invalidateOptionsMenu. The pending check is
     * tested first, so it wins over the following and request-sent flags. With no user loaded, the blank
     * menu is used.
     */
    @Override
    public final int getMenuId() {
        
        if (user == null) {
            return R.menu.title_blank;
        } else if (user.getIdValue() == UserSession.getInstance().getUserId()) {
            return R.menu.title_pending;
        } else if (user.isFollowing()) {
            if (user.isBlocked()) {
                return R.menu.title_starred_archive;
            } else {
                return R.menu.title_starred;
            }
        } else if (user.isRequestSent()) {
            if (user.isBlocked()) {
                return R.menu.title_pin_archive;
            } else {
                return R.menu.title_pin;
            }
        } else {
            if (user.isBlocked()) {
                return R.menu.title_archive;
            } else {
                return R.menu.title_unpin;
            }
        }
        
    }
    
    /**
     * Sets the title from the given month, shows the next arrow only for months before the current
     * one, and installs the arrow listeners. Each call replaces the listeners set by the one
     * before.
     */
    public final void showMonth(Date date) {
        
        viewHolder.getDateLabel().setText(DateFormatter.formatDate(
                getString(R.string.format_calendar_title), date));
        
        Date today = new Date();
        // Year times 12 plus month gives one increasing month index. For example, getYear 100 and
        // getMonth 11 give 1211, and the month after it (101, 0) gives 1212.
        int firstToCheck = (date.getYear()*12) + date.getMonth();
        int lastToCheck = (today.getYear()*12) + today.getMonth();
        
        // The test uses >= so that both the current month and any later month hide the next arrow.
        if (firstToCheck >= lastToCheck) {
            viewHolder.getNextButton().setVisibility(View.INVISIBLE);
        } else {
            viewHolder.getNextButton().setVisibility(View.VISIBLE);
        }
        
        // prev / next click handlers
        
        viewHolder.getPrevButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
                ViewDebouncer.disableTemporarily(getActivity(), viewHolder.getPrevButton());
                // Moves back one page with a smooth scroll. At page 0 the pager cannot go lower,
                // so nothing changes.
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                
            }            
            
        });
        
        viewHolder.getNextButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
             
                ViewDebouncer.disableTemporarily(getActivity(), viewHolder.getNextButton());
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                
            }
            
        });
        
    }
    
    @Override
    public final void restoreViewPosition(boolean force) {
        
        if (positionHolder != null) {
            
            // A true force comes from load completion, while onResume passes false.
            positionHolder.restorePosition(findFragmentView(R.id.lv), force);
            
        }
        
    }
    
    /**
     * Needs viewHolder from onCreateView. It binds header views from parentView, then fills them
     * from the loaded user. On the user tab no cover image is kept; the image_cover view is stored
     * as extraView and filled with name and bio.
     */
    public final void bindUserViews(boolean isUserTab, View parentView) {
        
        viewHolder.setAvatarImage((ImageView)parentView.findViewById(R.id.image_avatar));
        viewHolder.setPostCount((TextView)parentView.findViewById(R.id.label_posts));
        viewHolder.setHeaderLayout((LinearLayout)parentView.findViewById(R.id.llayout_header));
        
        viewHolder.setFollowingCount((TextView)parentView.findViewById(R.id.label_following));
        viewHolder.setFollowingLayout((LinearLayout)parentView.findViewById(R.id.llayout_following));

        viewHolder.setFollowerCount((TextView)parentView.findViewById(R.id.label_follower));
        
        if (!isUserTab) {
            viewHolder.setCoverImage((ImageView)parentView.findViewById(R.id.image_cover));
        } else {
            viewHolder.setCoverImage(null);
            viewHolder.extraView = parentView.findViewById(R.id.image_cover);
        }
        
        // Snapshots the holder and user into finals, so the listeners created below keep acting on
        // these even if the fields are replaced later.
        final UserViewHolder holder = viewHolder;
        final User record = user;
        
        // With no user loaded yet, no activity, or no holder, only the view references are bound
        // and no values are filled in.
        if (record != null && getActivity() != null && holder != null) {
            
            ImageLoadTask.load(getActivity(), record.getThumbnail(), holder.getAvatarImage(), null);
            
            // The mail icon, key icon and website label are shown or hidden together, depending on
            // whether the URL is non-empty.
            if (record.getUrl() != null && record.getUrl().length() > 0) {
                
                holder.getMailIcon().setVisibility(View.VISIBLE);
                holder.getKeyIcon().setVisibility(View.VISIBLE);
                holder.getWebsiteLabel().setVisibility(View.VISIBLE);
                holder.getWebsiteLabel().setText(record.getUrl());
                holder.getWebsiteLabel().setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        
                        // The URL comes from the label text at click time, which is set just above
                        // from record.getNote().
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(holder.getWebsiteLabel().getText().toString()));
                        // The page is opened through startActivityForResult with request code 10.
                        startActivityForResult(intent, 10);
                        
                    }
                    
                });
                
            } else {
                
                holder.getMailIcon().setVisibility(View.GONE);
                holder.getKeyIcon().setVisibility(View.GONE);
                holder.getWebsiteLabel().setVisibility(View.GONE);
                holder.getWebsiteLabel().setText("");
                
            }
            
            holder.getPostCount().setText(String.valueOf(record.getDiaryCountValue()));
            
            holder.getFollowingCount().setText(String.valueOf(record.getFollowingCountValue()));
            // A tap on the header layout opens the "<screenName>/following" page under
            // AppConfig.baseUrl.
            holder.getHeaderLayout().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    openUrl(AppConfig.baseUrl + record.getScreenName() + "/following");
                }
                
            });
            
            holder.getFollowerCount().setText(String.valueOf(record.getFollowerCountValue()));
            // A tap on the following layout opens the "<screenName>/follower" page.
            holder.getFollowingLayout().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    openUrl(AppConfig.baseUrl + record.getScreenName() + "/follower");
                }
                
            });
            
            /* toggles the detail container and reloads the child pages */
            
            OnClickListener toggleDetail = new OnClickListener() {

                @Override
                public void onClick(View view) {
                    
                    if (holder.getDetailContainer().getVisibility() == View.VISIBLE) {
                        holder.getDetailContainer().setVisibility(View.GONE);
                    } else {
                        holder.getDetailContainer().setVisibility(View.VISIBLE);
                    }
                    
                    // Every tap, whether it opens or closes the details, also reloads each child
                    // fragment that is Reloadable.
                    for (Fragment fragment : childFragments) {
                        
                        if (fragment instanceof Reloadable) {
                            ((Reloadable)fragment).load();
                        }
                        
                    }
                    
                }
                
            };
            
            holder.getBioText().setText(record.getDescription());
            
            // A null cover image means the user-tab branch above, so the cover name and bio go
            // into extraView instead.
            if (holder.getCoverImage() == null) {
                
                if (holder.extraView != null) {
                    
                    ((TextView)holder.extraView.findViewById(R.id.label_cover_name)).setText(user.getScreenName());
                    ((TextView)holder.extraView.findViewById(R.id.label_cover_bio)).setText(user.getDescription());
                    holder.extraView.setOnClickListener(toggleDetail);
                    
                }
                
            } else if (record.getDescription() != null && record.getDescription().length() > 0) {
                
                // A non-empty bio shows the more icon and makes the cover toggle the details. An
                // empty bio only shows the none icon and adds no listener.
                holder.getCoverImage().setImageResource(R.drawable.ic_bio_more);
                holder.getCoverImage().setOnClickListener(toggleDetail);
                
            } else {
                
                holder.getCoverImage().setImageResource(R.drawable.ic_bio_none);
                
            }
            
        }
        
    }
    
    /**
     * Starts an asynchronous load. Its callback applies the user, shows an error, or restores the
     * scroll position and hides the loading view.
     */
    @Override
    public final void load() {
        
        /* post blank shell with name, all counts */
        
        ResultCallback callback = new ResultCallback() {
            
            private void applyUser(final User row) {
                
                // The field is set before the menu is invalidated, so getMenuId already sees the
                // new user when the menu is rebuilt.
                user = row;
                
                if (getMyActivity() != null) {
                    
                    // Menu and title updates are skipped while detached, but the banner below is
                    // still updated.
                    if (!isDetached()) {
                        getMyActivity().invalidateOptionsMenu();                    
                        getMyActivity().setActionBarTitle(row.getScreenName());                    
                    }
                    
                    final UserViewHolder holder = viewHolder;
                    
                    if (holder != null) {
                    
                        // The banner shows only for users who asked to follow. Its button accepts
                        // their request and then reloads this fragment.
                        if (!row.isRequestReceived()) {
                            
                            holder.getPromoBanner().setVisibility(View.GONE);
                            
                        } else {
                            
                            holder.getPromoBanner().setVisibility(View.VISIBLE);
                            holder.getPromoText().setText(getMyActivity().getString(R.string.premium_account));
                            holder.getPromoButton().setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    
                                    UserDao.getInstance().acceptFollowRequest(row.getIdValue(), new ResultCallback() {
                                        
                                        @Override
                                        public void onComplete() {
                                            
                                            holder.getPromoBanner().setVisibility(View.GONE);
                                            
                                            // After the request is accepted, the banner is hidden
                                            // and the fragment refreshes so the new relationship
                                            // flags appear.
                                            refresh();
                                            
                                        }
                                        
                                    });
                                    
                                }
                                
                            });
                            
                        }
                        
                    }
                    
                }
                
            }

            @Override
            public void onResult(Object record) {
                
                // Only applies the user. onSuccess below does the same and also refreshes every
                // child MyFragment.
                applyUser((User)record);
                
            }

            @Override
            public void onSuccess(Object record) {
                
                applyUser((User)record);                
                
                for (Fragment fragment : childFragments) {
                    
                    if (fragment instanceof MyFragment) {
                        ((MyFragment)fragment).refresh();
                    }
                    
                }
                
            }

            @Override
            public void onError(Throwable error) {
                showError();                
            }

            @Override
            public void onComplete() {
                // Forces the saved scroll position back after the content changes, then hides the
                // loading view.
                restoreViewPosition(true);                
                hideLoading();
            }
            
        };
        
        String screenName = getArguments().getString("screenName");
        
        // When the loaded user is the session's own user, the session's screen name replaces the
        // argument, so the own profile is fetched under the session's current name.
        if (user != null && user.getIdValue() == UserSession.getInstance().getUserId()) {
            
            if (!screenName.equalsIgnoreCase(UserSession.getInstance().getScreenName())) {
                screenName = UserSession.getInstance().getScreenName();                
            }
            
        }
        
        // An empty screen name falls back to the "id" argument. A missing id reads as 0, and then
        // no load starts and the callback never runs.
        if (screenName != null && !screenName.equalsIgnoreCase("")) {
            
            UserDao.getInstance().loadUserByScreenName(screenName, callback);
            
        } else {
            
            int id = getArguments().getInt("id");
            
            if (id > 0) {
                UserDao.getInstance().loadUser(id, callback);
            }
            
        }
        
    }
    
    public final int getUserId() {
        
        // Gives 0 until a load has set the user.
        return (user == null) ? 0 : user.getIdValue();
        
    }
    
    public final User getUser() {
        
        return user;
        
    }
    
    public final ViewPager getPager() {
        
        return pager;
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
                    
        if (savedInstanceState != null) {
            // The holder is taken from the bundle before super runs. If onSaveInstanceState stored
            // none, getParcelable gives null and later restores are skipped.
            positionHolder = savedInstanceState.getParcelable("positionHolder");
        }
        
        super.onActivityCreated(savedInstanceState);
        
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // The tutorial message appears only when the stored flag is false and the "screenName"
        // argument matches the session's, ignoring case. Storing true afterwards keeps it from
        // showing again.
        if (!My365Application.prefStore.getBoolean("tutorial_calendar", true)) {
            
            String screenName = getArguments().getString("screenName");
            
            if (screenName != null && screenName.equalsIgnoreCase(
                    UserSession.getInstance().getScreenName())) {
                showMessage(getMyActivity().getString(R.string.tutorial_calendar));
                My365Application.prefStore.putBoolean("tutorial_calendar", true);
            }
            
        }
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
     
        View currentView = super.onCreateView(inflater, container, savedInstanceState);
        
        /* load all views to holders */
        
        UserViewHolder viewHolder = new UserViewHolder();
       
        viewHolder.setBioText((TextView)currentView.findViewById(R.id.label_bio));
        viewHolder.setDetailContainer((ViewGroup)currentView.findViewById(R.id.llayout_detail));
        viewHolder.setPrevButton((ImageView)currentView.findViewById(R.id.image_prev));
        viewHolder.setDateLabel((TextView)currentView.findViewById(R.id.label_date));
        viewHolder.setNextButton((ImageView)currentView.findViewById(R.id.image_next));

        viewHolder.setKeyIcon((ImageView)currentView.findViewById(R.id.image_key));
        viewHolder.setWebsiteLabel((TextView)currentView.findViewById(R.id.label_website));
        viewHolder.setMailIcon((ImageView)currentView.findViewById(R.id.image_mail));
        
        viewHolder.setPromoBanner((LinearLayout)currentView.findViewById(R.id.llayout_premium));
        viewHolder.setPromoText((TextView)currentView.findViewById(R.id.label_premium));
        viewHolder.setPromoButton((Button)currentView.findViewById(R.id.button_premium));
        
        // The local holder is published to the field only after all its views are set, so readers
        // of the field never see it half filled.
        this.viewHolder = viewHolder;
        
        /* calendar view specific stuff */
        
        pagerAdapter = new CalendarPagerAdapter(getSherlockActivity().getSupportFragmentManager(), this);
        
        pager = (ViewPager)currentView.findViewById(R.id.pager_calendar);
        // Its pages live in the activity's fragment manager: restoring its state while the back
        // stack pops would run their transactions inside that pop.
        pager.setSaveEnabled(false);
        pager.setAdapter(pagerAdapter);
        
        // Opens at the month saved by onDestroyView, or at page 119 when no "month" argument
        // exists.
        pager.setCurrentItem(getArguments().getInt("month", 119));
        
        return currentView;
        
    }
    
    @Override
    public void onDestroyView() {
        // The pager saves no state, so the month shown is the one it opens at when built again.
        getArguments().putInt("month", pager.getCurrentItem());
        super.onDestroyView();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        final ResultCallback callback = new ResultCallback() {

            @Override
            public void onComplete() {
                
                // A missing newsId reads as 0, which passes this test. After marking the item
                // opened, the cached "all" key is cleared.
                if (getArguments().getLong("newsId") >= 0) {
                    
                    NewsCache.getInstance().markOpened(
                        getArguments().getLong("newsId"));
                                    
                    NewsCache.getInstance().clearKey("all");
                    
                }
                
                refresh();
                
            }
            
        };
        
        switch (item.getItemId()) {
        
            // Each pair of opposite actions maps to one call, so the same handler serves
            // both menu states.
            case R.id.action_pin:
            case R.id.action_unpin:
                
                if (user != null) {
                    
                    UserDao.getInstance().follow(user.getIdValue(), callback);                    
                    
                }
                
                break;
                
            // action_snooze calls unblock.
            case R.id.action_snooze:
                
                if (user != null) {
                    
                    UserDao.getInstance().unblock(user.getIdValue(), callback);
                    
                }
                
                break;
                
            // All four of these actions call unfollow.
            case R.id.action_archive:
            case R.id.action_unarchive:
            case R.id.action_star:
            case R.id.action_unstar:
                
                if (user != null) {
                    
                    UserDao.getInstance().unfollow(user.getIdValue(), callback);
                }
                
                break;
                
            // action_cancel_pending calls block, but only after the user confirms the dialog.
            // Cancelling the dialog does nothing.
            case R.id.action_cancel_pending:
                
                showDialog(getString(R.string.title_cancel_pending),   
                        getString(R.string.question_cancel_pending),
                        getString(R.string.action_cancel_pending),
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        if (user != null) {
                            
                            UserDao.getInstance().block(user.getIdValue(), callback);
                            
                        }                            
                        
                    }                    
                    
                }, null);
                
                break;
                
            default:
                return super.onOptionsItemSelected(item);
                
        }
        
        // The item counts as handled even when no user is loaded and no call was made.
        return true;
        
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
        
        View scrollView = findFragmentView(R.id.lv);        
        
        if (scrollView != null && positionHolder != null) {
           
            // Saved here so that onResume, and a later load completion, can return the list to
            // where it was.
            positionHolder.savePosition(scrollView);
            
        }        
        
    }
    
    @Override
    public void onResume() {
    
        super.onResume();            
        
        restoreViewPosition(false);
        
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        
        View scrollView = findFragmentView(R.id.lv);        
        
        if (scrollView != null) {
            // A new holder is created from the current list view. When the view is absent, nothing
            // goes into the bundle.
            positionHolder = new ViewPositionHolder(scrollView);
            outState.putParcelable("positionHolder", positionHolder);
        }
        
        super.onSaveInstanceState(outState);
        
    }
    
    /**
     * Children are reset and the cached record is dropped before reloading, so load fetches
     * from scratch rather than from the cache.
     */
    @Override
    public final void reload() {
        
        for (Fragment fragment : childFragments) {
            
            if (fragment instanceof MyFragment) {
                ((MyFragment)fragment).reload();
            }
            
        }
        
        // Before the user has loaded its id is unknown, so only the load below runs.
        if (user != null) {
            // Drops the cached record by id, so the load below has to fetch the user again.
            UserDao.getInstance().deleteById(user.getIdValue());
        }
        
        load();
        
    }
    
}
