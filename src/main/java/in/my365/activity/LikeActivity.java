/*
 * Shows a LikeFragment for one diary: the activity copies diaryId from its own bundle into a new
 * argument bundle for the fragment.
 */
package in.my365.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import in.my365.R;
import in.my365.fragment.LikeFragment;

public class LikeActivity extends MyActivity {
	private LikeFragment likeFragment = null;

	public LikeActivity() {
		layoutId = R.layout.activity_like;
		menuId = R.menu.like;
		reloadOnResume = false;
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		final Bundle bundle = new Bundle();

		bundle.putInt("diaryId", getBundle().getInt("diaryId"));

		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		likeFragment = new LikeFragment();
		likeFragment.setArguments(bundle);
		// replace removes any fragment already in like_container, so after a recreation the
		// fragment restored by the FragmentManager is swapped for this new one.
		ft.replace(R.id.like_container, likeFragment);
		ft.commit();
	}
}
