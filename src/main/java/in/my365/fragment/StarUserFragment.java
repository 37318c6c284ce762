/*
 * Lists the user's starred users from FriendListCache. In choice mode every loaded user is
 * preselected, and a footer button ends the activity. The "choice" argument is read in onCreate,
 * before onStart and load depend on it. In choice mode, onStart adds the footer once and sets the
 * adapter. load replaces the adapter's users and, in choice mode, rewrites the cache's selected id
 * list. reload drops the cached starred list before loading again.
 */
package in.my365.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.my365.R;
import in.my365.adapter.UserListAdapter;
import in.my365.c.Reloadable;
import in.my365.d.User;
import in.my365.d.ResultCallback;
import in.my365.d.FriendListCache;

import java.util.List;

public class StarUserFragment extends MyListFragment implements Reloadable {
    UserListAdapter adapter = null;
    /**
     * Set from the "choice" argument in onCreate. It stays false when there are no arguments.
     */
    boolean choiceMode = false;
    /**
     * Stays null until the footer is added. The null check in onStart keeps the footer from being
     * added twice.
     */
    private View footerView = null;

    public StarUserFragment() {
        this.layoutId = R.layout.star_user_fragment;
        this.menuId = R.menu.menu_plain;
    }

    @Override
    public final void load() {
        FriendListCache.getInstance().loadStarred(new ResultCallback() {
            @Override
            public final void onSuccess(final Object result) {
                List<User> list = (List<User>) result;
                // Before onStart creates the adapter there is nowhere to show the users, so the
                // result is dropped.
                if(adapter == null) {
                    return;
                }
                adapter.clear();
                // In choice mode every loaded user is marked selected, and the cache's user list is
                // filled anew with their ids on each load.
                if(choiceMode) {
                    FriendListCache.getInstance().getSelectedIds().clear();
                }
                for(User user : list) {
                    if(choiceMode) {
                        user.setSelected(true);
                        FriendListCache.getInstance().getSelectedIds()
                                .add(user.getIdValue());
                    }
                    // Users are added in the order the cache returns them.
                    adapter.add(user);
                }
            }

            @Override
            public final void onComplete() {
                setContentShown(true);
                hideLoading();
                // In choice mode the activity's own loading indicator is hidden as well.
                if(choiceMode) {
                    getMyActivity().hideLoading();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.getArguments() != null) {
            this.choiceMode = this.getArguments().getBoolean("choice");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Uses the inherited view unchanged; the layout id set in the constructor decides what is
        // inflated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list stays hidden until load's onComplete shows it.
        setContentShown(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The footerView check stops the footer from being added again when onStart repeats. It is
        // added before setAdapter, because older ListView versions accept footers only before
        // an adapter is set.
        if((this.choiceMode) && (this.footerView == null)) {
            getMyActivity().showMessage(
                    getMyActivity().getString(R.string.title_choose_star_user));
            View footer = getMyActivity().getLayoutInflater().inflate(
                    R.layout.button_label, null);
            footer.setBackgroundResource(R.drawable.btn_add);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Sets result code 21 and closes the screen. The chosen ids stay in
                    // FriendListCache's selected list.
                    getMyActivity().setResult(21);
                    finishActivity();
                }
            });
            // The footer's label is restyled here: small dark-grey text, aligned to the right.
            TextView label = (TextView) footer
                    .findViewById(R.id.profile_in_setting_text_view);
            label.setText(getMyActivity().getString(
                    R.string.label_finish_user_embed));
            label.setTextSize(15f);
            label.setTextColor(Color.DKGRAY);
            label.setGravity(Gravity.RIGHT);
            this.footerView = footer;
            this.getListView().addFooterView(this.footerView);
        }
        // The adapter is created once and reused across stop and start, so the footer check and
        // the adapter stay in step.
        if(this.adapter == null) {
            this.adapter = new UserListAdapter(getContext(),
                    R.layout.star_user_fragment, this, true);
        }
        this.setAdapter(this.adapter);
    }

    @Override
    public final void reload() {
        // Dropping the "star" cache entry makes load fetch the starred list again.
        FriendListCache.getInstance().remove("star");
        this.load();
    }
}
