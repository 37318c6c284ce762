/*
 * Shows the tabs for one tag by placing a TagTabFragment in R.id.container, with the tag id from
 * the "tagId" extra as its argument. The title is "tag_" plus the id: for example "tag_12", or
 * "tag_0" when the extra is missing.
 */
package in.my365.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;

import in.my365.R;
import in.my365.fragment.TagTabFragment;

public class TagActivity extends MyActivity
{
  public TagActivity()
  {
	layoutId = R.layout.activity_main;
    menuId = R.menu.activity_main;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setActionBarTitle("tag_" + String.valueOf(getIntent().getIntExtra("tagId", 0)));
    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    Fragment newFragment = new TagTabFragment();
    Bundle bundle = new Bundle();

    // Without a bundle the screen closes and adds no fragment, though the title and tab mode are
    // already set.
    if (getBundle() == null) {
      finish();
    } else {
      bundle.putInt("tagId", getIntent().getIntExtra("tagId", 0));
      newFragment.setArguments(bundle);
      getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).commit();
    }
  }
}
