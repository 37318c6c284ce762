/*
 * Shows one diary entry by placing a DiaryFragment in the fragment container and passing on the
 * "id" long from the launching bundle.
 */
package in.my365.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import in.my365.R;
import in.my365.fragment.DiaryFragment;

public class DiaryActivity extends MyActivity {

    DiaryFragment diaryFragment = null;

    public DiaryActivity() {
        super();
        layoutId = R.layout.fragmentcontainer;
        menuId = R.menu.option_menu;
        reloadOnResume = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = new Bundle();
        // Forwarded as a long; a missing "id" is read as 0.
        args.putLong("id", getBundle().getLong("id"));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        diaryFragment = new DiaryFragment();
        diaryFragment.setArguments(args);
        ft.replace(R.id.fragment_container, diaryFragment);
        ft.commit();
    }

}
