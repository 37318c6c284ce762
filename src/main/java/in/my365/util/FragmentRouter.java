package in.my365.util;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import in.my365.My365Application;
import in.my365.R;
import in.my365.activity.MyActivity;
import in.my365.fragment.AdFragment;
import in.my365.fragment.CommentFragment;
import in.my365.fragment.DiaryFragment;
import in.my365.fragment.DiaryPagerFragment;
import in.my365.fragment.FeedFragment;
import in.my365.fragment.FriendFragment;
import in.my365.fragment.InterestingFragment;
import in.my365.fragment.LikeFragment;
import in.my365.fragment.MyFragment;
import in.my365.fragment.NewsTabFragment;
import in.my365.fragment.PageFragment;
import in.my365.fragment.TagTabFragment;
import in.my365.fragment.TutorialFragment;
import in.my365.fragment.UserFragment;

import java.util.List;

public final class FragmentRouter {

	/**
	 * Determines the Fragment instance to load from the parameters in the given URL.
	 * @param url
	 * @return the Fragment
	 */
	public static MyFragment fragmentForUrl(UrlParser url) {
		MyFragment fragment = null;
		Bundle bundle = new Bundle();
		if (url != null) {
			switch (url.getSegmentCount()) {

				case 1:
					// [host]/[segment0]

					if (url.getSegment(0).equalsIgnoreCase("feed")) {
						// When the "tutorial" preference is true, feed opens the tutorial instead.
						if (My365Application.prefStore.getBoolean("tutorial", false)) {
							fragment = new TutorialFragment();
						} else {
							fragment = new FeedFragment();
						}
					} else if (url.getSegment(0).equalsIgnoreCase("popular")) {
						fragment = new InterestingFragment();
					} else if (url.getSegment(0).equalsIgnoreCase("news")) {
						fragment = new NewsTabFragment();
					} else if (url.getSegment(0).equalsIgnoreCase("advertisement")) {
						fragment = new AdFragment();
					} else {
						// Any other single segment is taken as a user's screen name.
						fragment = new UserFragment();
						bundle.putString("screenName", url.getSegment(0));
					}
					break;

				case 2:
					// [host]/[segment0]/[segment1]

					if (url.getSegment(1).equalsIgnoreCase("following")) {
						fragment = new FriendFragment();
						bundle.putString("screenName", url.getSegment(0));
						bundle.putBoolean("following", true);
					} else if (url.getSegment(1).equalsIgnoreCase("follower")) {
						fragment = new FriendFragment();
						bundle.putString("screenName", url.getSegment(0));
						bundle.putBoolean("following", false);
					} else if (url.getSegment(1).equalsIgnoreCase("pager")) {
						fragment = new DiaryPagerFragment();
					} else {
						fragment = new UserFragment();
						bundle.putString("screenName", url.getSegment(0));
					}
					break;

				case 3:
					// e.g. [host]/[username]/p/[id]

					if (url.getSegment(1).equalsIgnoreCase("p")) {
						fragment = new DiaryFragment();
						// Long.valueOf throws NumberFormatException for a non-numeric id segment.
						bundle.putLong("id", Long.valueOf(url.getSegment(2)));
					} else if (url.getSegment(1).equalsIgnoreCase("u")) {
						fragment = new UserFragment();
						bundle.putString("screenName", "");
						bundle.putInt("id", Integer.valueOf(url.getSegment(2)));
					} else if (url.getSegment(1).equalsIgnoreCase("t")) {
						fragment = new TagTabFragment();
						bundle.putString("tagName", url.getSegment(0));
						bundle.putInt("tagId", Integer.valueOf(url.getSegment(2)));
					} else if (url.getSegment(0).equalsIgnoreCase("page")) {
						fragment = new PageFragment();
					}
					break;

				case 4:

					// Four segments, as in name/p/42/comment: segment 2 is the diary id and
					// segment 1 is not checked.
					if (url.getSegment(3).equalsIgnoreCase("like")) {
						fragment = new LikeFragment();
						bundle.putLong("diaryId", Long.valueOf(url.getSegment(2)));
					} else if (url.getSegment(3).equalsIgnoreCase("comment")) {
						fragment = new CommentFragment();
						bundle.putLong("diaryId", Long.valueOf(url.getSegment(2)));
					}
					break;

				// Unsupported segment counts, including zero, return null before any arguments are
				// set.
				default:
					// not supported
					return fragment;
			}

			if (url.toString() != null) {
				bundle.putString("url", url.toString());
			}
			// A route that matches no screen (e.g. name/x/1) leaves fragment null.
			if (fragment != null) {
				fragment.setArguments(bundle);
			}
		}
		return fragment;
	}

	/**
	 * Returns the feed URL.
	 *
	 * @return String
	 */
	public static String getFeedUrl() {
		return AppConfig.baseUrl + "feed";
	}

	/**
	 * Method to contruct the URL to a route.
	 *
	 * @param route
	 * @return String
	 */
	public static String buildUrl(String route) {
		return AppConfig.baseUrl + route;
	}

	/**
	 * Method to contruct the URL to a diary.
	 *
	 * @param screenName
	 * @param id
	 * @return String
	 */
	public static String getDiaryUrl(String screenName, long id) {
		// getDiaryUrl("name", 42) gives baseUrl + "name/p/42", the three-segment route
		// fragmentForUrl opens as a DiaryFragment.
		return AppConfig.baseUrl + screenName + "/p/" + id;
	}

	/**
	 * Method to construct the connect URL for a social network.
	 *
	 * @return String
	 */
	public static String getConnectUrl(String socialNetwork, String cmd) {
		return AppConfig.baseUrl + "connect/" + socialNetwork + "/" + cmd;
	}

	/**
	 * Method to contruct the URL to a comment.
	 *
	 * @param screenName
	 * @param id
	 * @return String
	 */
	public static String getCommentUrl(String screenName, long id) {
		// Matches the four-segment "comment" route in fragmentForUrl.
		return AppConfig.baseUrl + screenName + "/p/" + id + "/comment";
	}

	/**
	 * Display the diary pager Fragment at the given position.
	 * @param activity
	 * @param ids List of Long diary ids
	 * @param position position of the diary to show
	 */
	public static void showPager(MyActivity activity, List ids, int position) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		// Only the second segment "pager" matters. The trailing slash adds no segment, so the
		// count is 2.
		UrlParser url = new UrlParser(AppConfig.baseUrl + "hogehoge/pager/");

		MyFragment fragment = FragmentRouter.fragmentForUrl(url);
		// setArguments replaces the bundle set by fragmentForUrl, so its "url" argument is not
		// kept.
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		long[] diaryIdArray = new long[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			// Every element must be a Long, or the cast throws.
			diaryIdArray[i] = (Long)ids.get(i);
		}
		bundle.putLongArray("ids", diaryIdArray);

		fragment.setArguments(bundle);
		// Back then returns to the previous screen.
		transaction.addToBackStack(null);
		transaction.replace(R.id.container, fragment).commit();
	}

	/**
	 * Method to contruct the URL to a new user signup.
	 *
	 * @return String
	 */
	public static String getRegisterUrl() {
		return AppConfig.baseUrl + "register";
	}

	/**
	 * Method to contruct the URL to the Welcome screen.
	 *
	 * @return String
	 */
	public static String getWelcomeUrl() {
		return AppConfig.baseUrl + "welcome";
	}
}
