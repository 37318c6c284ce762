/*
 * Shows a user's profile by passing the "screenName", "id" and "newsId" bundle values to a
 * UserFragment placed in R.id.container. getMenuId picks the user's own menu when either the
 * screen name or the id matches the signed-in user from UserSession.
 */
package in.my365.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import in.my365.R;
import in.my365.fragment.UserFragment;
import in.my365.util.UserSession;

public class UserActivity extends MyActivity
{
  private UserFragment userFragment = null;
  
  public UserActivity()
  {
    layoutId = R.layout.activity_main;
    menuId = R.menu.activity_user;
  }

  // the signed-in user's own page gets its own menu
  @Override
  public final int getMenuId()
  {
    // The bundle must hold "screenName". The id is compared with UserSession's getUserId()
    // as it stands.
    if ((getBundle().getString("screenName").equalsIgnoreCase(UserSession.getInstance().getScreenName())) || (getBundle().getInt("id") == UserSession.getInstance().getUserId())) {
      // Either test is enough: "Alice" matches "alice", and a matching id alone selects this menu
      // even if the names differ.
      return R.menu.activity_user_me;
    }
    return R.menu.activity_user;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle bundle = new Bundle();
    bundle.putString("screenName", getBundle().getString("screenName"));
    bundle.putInt("id", getBundle().getInt("id"));
    // Missing keys give 0 for id and newsId, since getInt and getLong return 0 in that case.
    bundle.putLong("newsId", getBundle().getLong("newsId"));

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

    if (userFragment == null) {
    	userFragment = new UserFragment();
    	userFragment.setArguments(bundle);
    	ft.replace(R.id.container, userFragment);
      // commitAllowingStateLoss lets the transaction run even if the activity state was already
      // saved.
      ft.commitAllowingStateLoss();
    }
  }
}
