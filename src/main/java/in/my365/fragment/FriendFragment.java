/*
 * Shows a grid of users from one account's follow list, picked by the following flag. For the
 * session user's not-following list, it also shows a panel with the first pending follow request
 * and accept and ignore buttons. onCreate reads userId, screenName and following from the
 * arguments, onCreateView builds the FollowRequestHolder, and onStart attaches a UserGridAdapter
 * that is created once. When userId is known, load fills the adapter from FollowListCache;
 * otherwise it resolves the screen name through UserDao, stores the id and calls refresh.
 * Accepting or ignoring a request refreshes the fragment, and reload empties both caches before
 * loading again.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.my365.R;
import in.my365.adapter.UserGridAdapter;
import in.my365.c.Reloadable;
import in.my365.d.FollowRequestCache;
import in.my365.d.FollowListCache;
import in.my365.d.User;
import in.my365.d.ResultCallback;
import in.my365.d.UserDao;
import in.my365.util.FragmentRouter;
import in.my365.util.ImageLoadTask;
import in.my365.util.UserSession;

import java.util.List;

public class FriendFragment extends MyGridFragment implements Reloadable {
    /**
     * Created once in onStart and kept across restarts; while it is still null, a list result that
     * arrives is dropped.
     */
    UserGridAdapter adapter = null;
    /**
     * Zero means the account is not yet known, so load first resolves screenName to an id; any
     * other value loads the list directly.
     */
    int userId = 0;
    private String screenName = null;
    /**
     * Passed to FollowListCache.load to choose which list of the account is shown; the request
     * footer is bound only when it is false.
     */
    private boolean following = true;
    /**
     * Set in onCreateView; until then bindFooter does nothing.
     */
    FollowRequestHolder holder = null;

    /**
     * Does nothing until onCreateView has built the holder. A null user hides the request panel and
     * leaves the old click listeners in place.
     */
    static void bindFooter(final FriendFragment fragment, final User user) {
        if (fragment.holder != null) {
            if (user == null) {
                fragment.holder.requestPanel.setVisibility(View.GONE);
                return;
            }
            // After an accept or ignore completes, refresh runs so the footer and list are loaded
            // again with the new state.
            final ResultCallback callback = new ResultCallback() {
                @Override
                public final void onComplete() {
                    fragment.refresh();
                }
            };
            fragment.holder.requestPanel.setVisibility(View.VISIBLE);
            ImageLoadTask.load(fragment.getMyActivity(), user.getThumbnail(), fragment.holder.iconView, null);
            fragment.holder.titleText.setText(fragment.getMyActivity().getString(R.string.require_interest, user.getScreenName()));
            fragment.holder.requestPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Tapping the panel itself opens that user's page through the URL
                    // FragmentRouter builds from the screen name.
                    fragment.openUrl(FragmentRouter.buildUrl(user.getScreenName()));
                }
            });
            fragment.holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    UserDao.getInstance().acceptFollowRequest(user.getIdValue(), callback);
                }
            });
            fragment.holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    UserDao.getInstance().ignoreFollowRequest(user.getIdValue(), callback);
                }
            });
        }
    }

    public FriendFragment() {
        this.layoutId = R.layout.fragment_friend;
        this.menuId = R.menu.friend;
    }

    @Override
    public final void reload() {
        // Both caches are emptied before load, so the list and the pending requests are fetched
        // again rather than served from memory.
        FollowListCache.getInstance().invalidate();
        FollowRequestCache.getInstance().clear();
        load();
    }

    /**
     * With neither an id nor a screen name, the list is the session user's own.
     */
    private void loadScreenName() {
        this.screenName = UserSession.getInstance().getScreenName();
    }

    @Override
    public final void load() {
        if (this.userId != 0) {
            FollowListCache.getInstance().load(this.userId, this.following, new ResultCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public final void onSuccess(Object list) {
                    // A result that arrives before onStart has created the adapter is discarded.
                    if (adapter != null) {
                        adapter.clear();
                        // The adapter is cleared first so the grid holds exactly the cached list,
                        // not an accumulation of earlier results.
                        UserGridAdapter.addAllCompat(adapter, (List) list);
                    }
                }

				@Override
				public final void onComplete() {
					// Reveals the content that onResume hid and removes the loading indicator.
					setContentShown(true);
					hideLoading();
				}
            });
            // The footer is bound only for the not-following list, and only when userId equals
            // UserSession's getUserId value.
            if (!this.following && userId == UserSession.getInstance().getUserId()) {
                FollowRequestCache.getInstance().load(new ResultCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public final void onSuccess(Object result) {
                        List<User> pendingUsers = (List<User>) result;
                        // Only the first pending user is shown; a null or empty result hides the
                        // request panel.
                        if (pendingUsers == null || pendingUsers.size() == 0) {
                            bindFooter(FriendFragment.this, null);
                        } else {
                            bindFooter(FriendFragment.this, pendingUsers.get(0));
                        }
                    }
                });
                return;
            }
            return;
        }
        if (this.screenName == null) {
            loadScreenName();
        }
        // On success the resolved user is not added to the grid here; the stored id and the
        // refresh call lead to the list load instead.
        UserDao.getInstance().loadUserByScreenName(this.screenName, new ResultCallback() {
            @Override
            public final void onSuccess(Object result) {
                super.onSuccess(result);
                // Storing the resolved id makes later load calls take the direct list-loading
                // branch instead of looking the name up again.
                userId = ((User) result).getIdValue();
                hideLoading();
                refresh();
            }

            @Override
            public final void onComplete() {
            	hideLoading();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; a missing key reads as 0, null or false, so without
        // userId the screen name lookup path is taken.
        this.userId = getArguments().getInt("userId");
        this.screenName = getArguments().getString("screenName");
        this.following = getArguments().getBoolean("following");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Collects the footer views once so bindFooter can update them without further lookups;
        // the request panel is the view with id right_panel.
        FollowRequestHolder footer = new FollowRequestHolder();
        footer.leftPanel = (LinearLayout) v.findViewById(R.id.left_panel);
        footer.requestPanel = (LinearLayout) v.findViewById(R.id.right_panel);
        footer.iconView = (ImageView) v.findViewById(R.id.icon);
        footer.titleText = (TextView) v.findViewById(R.id.title);
        footer.acceptButton = (Button) v.findViewById(R.id.left_button);
        footer.ignoreButton = (Button) v.findViewById(R.id.right_button);
        this.holder = footer;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        com.c.a_2.a().a("friend");
        if (getMyActivity() != null) {
			getMyActivity().setActionBarTitle("press");
        }
        // The content stays hidden until the list load's onComplete shows it again.
        setContentShown(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reusing the adapter keeps its items when the fragment is stopped and started again.
        if (this.adapter == null) {
            this.adapter = new UserGridAdapter(getContext(), this.getGridView(), this);
        }
        this.setAdapter(this.adapter);
    }
}
