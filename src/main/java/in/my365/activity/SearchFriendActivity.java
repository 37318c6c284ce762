/*
 * Shows a SearchFriendFragment in the main container, handing it the diaryId from the launch
 * bundle.
 */
package in.my365.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import in.my365.R;
import in.my365.fragment.SearchFriendFragment;

public class SearchFriendActivity extends MyActivity {

    public SearchFriendActivity() {
        layoutId = R.layout.activity_searchfriend;
        menuId = R.menu.register_method;
        reloadOnResume = false;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = new Bundle();
        // Only diaryId is forwarded; Bundle.getInt gives 0 when that extra is missing.
        args.putInt("diaryId", getBundle().getInt("diaryId"));
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();            
        SearchFriendFragment newFragment = new SearchFriendFragment();
        newFragment.setArguments(args);
        transaction.replace(R.id.main_container, newFragment);    
        transaction.commit();
    }

}
