package in.my365.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import in.my365.My365Application;
import in.my365.adapter.CalendarGridAdapter;
import in.my365.activity.MyActivity;
import in.my365.c.Reloadable;
import in.my365.d.CalendarCache;
import in.my365.d.ResultCallback;
import in.my365.util.DateFormatter;
import in.my365.util.ImageLoadTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Month grid of a user's diaries shown inside a UserFragment. It also holds the state for a cover
 * slideshow that cycles through the month's diary photos.
 */
public class CalendarFragment extends MyGridFragment implements Reloadable {
	CalendarGridAdapter adapter = null;
	int flipCount;
	UserFragment userFragment = null;
	private Date month = null;
	volatile boolean active = false;
	boolean loaded = false;
	ArrayList diaryIds = null;
	ArrayList photoPaths = null;
	ImageView frontImage = null;
	ImageView backImage = null;
	volatile boolean slideshowRunning = false;

	public volatile boolean	coverShown	= false;

	public CalendarFragment () {
		this.layoutId = 2130903069;
		this.menuId = 2131623950;
		this.gridRefreshEnabled = false;
	}

	public CalendarFragment (Date month) {
		this.layoutId = 2130903069;
		this.menuId = 2131623950;
		this.month = month;
		this.gridRefreshEnabled = false;
	}

	/**
	 * Waits up to one second on this fragment's monitor. Interruption is swallowed, so the
	 * slideshow thread must re-check slideshowRunning itself after each pause.
	 */
	final synchronized void pauseBriefly() {
		try {
			wait(1000);
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * Loads a random photo of the month into each cover image.
	 */
	final void fillCover() {
		Random random = new Random();
		// The two picks are independent, so both images can show the same photo.
		int first = random.nextInt(photoPaths.size());
		ImageLoadTask.load(getActivity(), (String) photoPaths.get(first),
			frontImage, null);
		int second = random.nextInt(photoPaths.size());
		ImageLoadTask.load(getActivity(), (String) photoPaths.get(second),
			backImage, null);
	}

	public final void setUserFragment(UserFragment fragment) {
		userFragment = fragment;
	}

	/**
	 * Does nothing until both the adapter and the user fragment are set. While shown with a known
	 * user, it fetches the month for that user's id. Otherwise it loads the month from the cache.
	 * Both paths report to the same callback.
	 */
	@Override
	public final void load() {
		if(adapter != null && userFragment != null) {
			ResultCallback callback = new CalendarFragment$1(this);

			if(active && userFragment.getUser() != null) {
				CalendarCache.getInstance().fetchMonth(userFragment.getUser().getRankValue(), month, callback);
			} else {
				CalendarCache.getInstance().loadMonth(month, callback);
			}
		}
	}

	/**
	 * Sizes the grid to hold every cell in four square columns and gives the user pager the same
	 * height. Example: width 720 and 10 items give a column of 180 and (10-1)/4+1 = 3 rows, so the
	 * height is 540. Zero items still give one row. With no activity the height stays 0.
	 */
	public final void resizeGrid() {
		if(adapter != null) {
			int height = 0;
			if(getMyActivity() != null) {
				int screenWidth = My365Application.getDisplayMetrics(getMyActivity()).widthPixels;
				int numColums = 4;
				int columWidth = screenWidth / numColums;
				height = ((adapter.getCount() - 1) / numColums + 1) * columWidth;
			}
			if(getGridView() != null) {
				ViewGroup.LayoutParams p = getGridView().getLayoutParams();
				p.height = height;
				getGridView().setLayoutParams(p);

				ViewPager userViewPager = userFragment.getPager();
				ViewGroup.LayoutParams q = userViewPager.getLayoutParams();
				q.height = height;
				userViewPager.setLayoutParams(q);
			}
		}
	}

	public final UserFragment getUserFragment() {
		return userFragment;
	}

	/**
	 * 
	 * @return activity of the user fragment or null if user fragment is not set.
	 */
	@Override
	public final MyActivity getMyActivity() {
		return (userFragment == null) ? null : userFragment.getMyActivity();
	}

	public final boolean isLoaded() {
		return loaded;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the year and month survive a restore, in the default zone. The "yyyy-MM" pattern
		// must match the one in onSaveInstanceState.
		if(savedInstanceState != null) {
			month = DateFormatter.parseDateInZone(TimeZone.getDefault(), "yyyy-MM",
				savedInstanceState.getString("month"));
		}
	}

	@Override
	public void onPause() {
		// Clearing the flag ends the slideshow thread within about one pause.
		slideshowRunning = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		com.c.a_2.a().a("calendar");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("month", DateFormatter.formatDateInZone(TimeZone.getDefault(), "yyyy-MM", month));
	}

	@Override
	public void onStart() {
		super.onStart();

		GridView grid = getGridView();
		if(grid == null) {
			initGridView();
		} else {
			grid.setFocusable(false);

			// The adapter is created once, and only when the user fragment can supply an activity.
			if(adapter == null && getMyActivity() != null) {
				adapter = new CalendarGridAdapter(getAppContext(), grid, this);
				setAdapter(adapter);
			}
		}
	}

	@Override
	public void onStop() {
		slideshowRunning = false;
		super.onStop();
	}

	public final void onShow() {
		active = true;
		refresh();
	}

	/**
	 * Resetting loaded means the next successful fetch while shown marks it again.
	 */
	public final void onHide() {
		active = false;
		loaded = false;
		slideshowRunning = false;
	}

	/**
	 * While hidden this only ends the refresh indicator. While shown it drops the cached month for
	 * this user before fetching again.
	 */
	@Override
	public final void reload() {
		if(active == false) {
			hideLoading();
		} else {
			CalendarCache.getInstance().invalidateMonth(userFragment.getUserId(), month);
			load();
		}
	}

}
