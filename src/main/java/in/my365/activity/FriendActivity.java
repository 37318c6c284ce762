/*
 * Shows a user's friend list by placing a FriendFragment in the fragment container, forwarding
 * userId, screenName and following from the launching bundle. reloadOnResume keeps its inherited
 * value.
 */
package in.my365.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import in.my365.R;
import in.my365.fragment.FriendFragment;

public class FriendActivity extends MyActivity {

    private FriendFragment friendFragment = null;

    public FriendActivity() {
        super();
        menuId = R.menu.option_menu;
        layoutId = R.layout.fragmentcontainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = new Bundle();
        // The three values are copied under the same keys the launching bundle used.
        args.putInt("userId", getBundle().getInt("userId"));
        args.putString("screenName", getBundle().getString("screenName"));
        args.putBoolean("following", getBundle().getBoolean("following"));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        friendFragment = new FriendFragment();
        friendFragment.setArguments(args);
        ft.replace(R.id.fragment_container, friendFragment);
        ft.commit();
    }

}
