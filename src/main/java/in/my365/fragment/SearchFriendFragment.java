/*
 * Finds users to follow across three tabs: recommended, twitter and facebook. It also has a search
 * box, and every list comes from FriendListCache. The field tab holds the current tab key and
 * query holds the search text. selectTab clears the query, then either asks the activity to
 * connect the social account or calls updateTabs. updateTabs repaints the tabs, invalidates the
 * options menu and refreshes the list. load picks the cache call from tab and query, and reload
 * first removes the cache key that load would read. onResume calls updateTabs, which uses the
 * holder built in onCreateView, so the views must exist before the fragment resumes.
 */
package in.my365.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import in.my365.R;
import in.my365.adapter.UserListAdapter;
import in.my365.c.Reloadable;
import in.my365.d.ResultCallback;
import in.my365.d.FriendListCache;
import in.my365.util.NoOpCallback;
import in.my365.util.UserSession;

import java.util.List;

public class SearchFriendFragment extends MyListFragment implements Reloadable {
	/**
	 * The adapter is created in onStart and kept afterwards. The load callback skips filling while
	 * this is still null.
	 */
	UserListAdapter adapter = null;

	private SearchFriendHolder views = null;

	/**
	 * Holds the tab key "recommended", "twitter" or "facebook". The keys are compared ignoring
	 * case.
	 */
	String tab = "recommended";
	/**
	 * An empty query means no search. On the recommended tab, load then shows recommendations
	 * instead of search results.
	 */
	String query = "";

	public SearchFriendFragment() {
		this.layoutId = R.layout.top_task_fragment;
		this.hasOptionsMenu = false;
	}

	/**
	 * Only the reload menu calls this, and only for the twitter or facebook tab. The user follows all
	 * friends from that service, and the list is reset once that succeeds.
	 */
	private void followAllFriends(final String service) {
		FriendListCache.getInstance().followAllFriends(service, new ResultCallback() {
			@Override
			public final void onSuccess(Object result) {
				reload();
			}
		});
	}

	/**
	 * All three tabs are first painted unselected, then one is highlighted. Any tab value other
	 * than twitter or facebook highlights the recommended tab.
	 */
	private void updateTabs() {
		this.views.getRecommendTab().setBackgroundResource(R.drawable.bg_tab);
		this.views.getTwitterTab().setBackgroundResource(R.drawable.bg_tab);
		this.views.getFacebookTab().setBackgroundResource(R.drawable.bg_tab);
		this.views.getRecommendLabel().setTextColor(getResources().getColor(R.color.appTextGold));
		this.views.getTwitterLabel().setTextColor(getResources().getColor(R.color.appTextGold));
		this.views.getFacebookLabel().setTextColor(getResources().getColor(R.color.appTextGold));

		if(this.tab.equalsIgnoreCase("twitter")) {
			this.views.getTwitterLabel().setTextColor(getResources().getColor(R.color.appTextWhite));
			this.views.getTwitterTab()
					.setBackgroundResource(R.drawable.bg_selected_tab);
		} else if(this.tab.equalsIgnoreCase("facebook")) {
			this.views.getFacebookLabel().setTextColor(getResources().getColor(R.color.appTextWhite));
			this.views.getFacebookTab()
					.setBackgroundResource(R.drawable.bg_selected_tab);
		} else {
			this.views.getRecommendLabel().setTextColor(getResources().getColor(R.color.appTextWhite));
			this.views.getRecommendTab()
					.setBackgroundResource(R.drawable.bg_selected_tab);
		}

		this.getSherlockActivity().invalidateOptionsMenu();

		// Recommended loads at once. A social tab loads only after loadSnsSettings finishes, and only
		// if that account is the default one. Otherwise a message is shown and nothing loads.
		if(this.tab.equalsIgnoreCase("recommended")) {
			this.refresh();
		} else {
			if(getMyActivity() != null) {
				getMyActivity().loadSnsSettings(new NoOpCallback() {
					@Override
					public final void onFinish() {
						// The callback can finish after the tab was cleared or the fragment lost
						// its activity, so it stops early in those cases.
						if(tab == null || (getMyActivity() == null)) {
							return;
						} else {
							if(tab.equalsIgnoreCase("facebook")) {
								if(!UserSession.getInstance().isFacebookConnected()) {
									showMessage(getString(R.string.social_not_connected));
									return;
								}
							} else if(tab.equalsIgnoreCase("twitter")) {
								if(!UserSession.getInstance().isTwitterConnected()) {
									showMessage(getString(R.string.social_not_connected));
									return;
								}
							}
							refresh();
						}
					}
				});
			}
		}
	}

	/**
	 * Returns the social menu for twitter or facebook and the plain menu for any other key.
	 * updateTabs invalidates the options menu after each tab change, so the menu is rebuilt for
	 * the new tab.
	 */
	public final int getTabMenuId() {
		if(this.tab.equalsIgnoreCase("twitter")
				|| this.tab.equalsIgnoreCase("facebook")) {
			return R.menu.menu_social;
		} else {
			return R.menu.menu_plain;
		}
	}

	public final void selectTab(String key) {
		this.tab = key;
		// Changing tab also drops the last search, so the recommended tab goes back to plain
		// recommendations.
		this.query = "";
		this.views.getSearchInput().setText("");

		// When the account is not connected, the method returns before updateTabs. The tab field
		// already holds the new key, but the tabs are not repainted and nothing loads.
		if(this.tab.equalsIgnoreCase("facebook")) {
			if(!UserSession.getInstance().isFacebookConnected()) {
				getMyActivity().connectSns("facebook");
				return;
			}
		} else if(this.tab.equalsIgnoreCase("twitter")) {
			if(!UserSession.getInstance().isTwitterConnected()) {
				getMyActivity().connectSns("twitter");
				return;
			}
		}
		this.updateTabs();
	}

	@Override
	public final void load() {
		ResultCallback callback = new ResultCallback() {
			@Override
			public final void onSuccess(Object result) {
				List list = (List) result;
				// Social lists are passed with the current query through the cache's filter.
				// Recommended results come straight from loadRecommended or search.
				if(tab.equalsIgnoreCase("twitter")
						|| tab.equalsIgnoreCase("facebook")) {
					list = FriendListCache.getInstance().filter(list, query);
				}

				// Clearing before adding makes each result replace the list instead of appending
				// to it.
				if(adapter != null) {
					adapter.clear();
					UserListAdapter.addAllCompat(adapter, list);
				}
			}

			@Override
			public final void onComplete() {
				setContentShown(true);
				hideLoading();
			}
		};

		// For example: tab "twitter" loads the twitter list; "recommended" with an empty query
		// loads recommendations; "recommended" with query "ken" runs a search for "ken".
		if(!this.tab.equalsIgnoreCase("recommended")) {
			FriendListCache.getInstance().load(this.tab, null, callback);
		} else if(this.query.equalsIgnoreCase("")) {
			FriendListCache.getInstance().loadRecommended(callback);
		} else {
			FriendListCache.getInstance().search(this.query, callback);
		}
	}

	public final void search(String q) {
		// Empty input is ignored. Otherwise the list scrolls back to the top. The "search" cache
		// entry is removed so the query runs fresh instead of returning an earlier cached result.
		if(!q.equalsIgnoreCase("")) {
			this.query = q;
			if(getListView() != null) {
				this.getListView().setSelection(0);
			}

			FriendListCache.getInstance().remove("search");
			this.refresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		SearchFriendHolder viewHolder = new SearchFriendHolder();
		viewHolder.setSearchInput((EditText) root.findViewById(R.id.search));
		viewHolder.setSearchButton((Button) root
				.findViewById(R.id.search_button));
		viewHolder.setRecommendTab((LinearLayout) root
				.findViewById(R.id.recommend_user_tab));
		viewHolder.setTwitterTab((LinearLayout) root
				.findViewById(R.id.twitter_user_tab));
		viewHolder.setFacebookTab((LinearLayout) root
				.findViewById(R.id.facebook_user_tab));

		viewHolder.setRecommendLabel((TextView) root
				.findViewById(R.id.label_recommend_user));
		viewHolder.setTwitterLabel((TextView) root
				.findViewById(R.id.label_twitter_user));
		viewHolder.setFacebookLabel((TextView) root
				.findViewById(R.id.label_facebook_user));

		this.views = viewHolder;
		// The listeners below capture this final holder, so they keep working with the views built
		// here.
		final SearchFriendHolder holder = this.views;

		holder.getRecommendTab().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				selectTab("recommended");
			}
		});
		holder.getTwitterTab().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				selectTab("twitter");
			}
		});
		holder.getFacebookTab().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				selectTab("facebook");
			}
		});
		holder.getSearchInput().setInputType(
				EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		holder.getSearchInput().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public final boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key-down event of Enter hides the soft keyboard and runs the search.
				// Returning false lets the event carry on to the view's own handling.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					switch(event.getKeyCode()) {
					case KeyEvent.KEYCODE_ENTER:
						InputMethodManager manager = (InputMethodManager) getMyActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						search(holder.getSearchInput().getText().toString());
						break;
					}
				}
				return false;
			}
		});
		holder.getSearchButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public final void onClick(View v) {
						// This check passes for any text. search ignores empty input itself.
						if((holder.getSearchInput().getText().toString() != null)
								|| !holder.getSearchInput().getText().toString()
										.equalsIgnoreCase("")) {
							search(holder.getSearchInput().getText().toString());
						}
					}
				});
		return root;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
		case R.id.menu_reload:
		case R.id.menu_reload_small:

			// Both social tabs follow all friends of that service. On the recommended tab the item
			// does nothing but is still reported as handled.
			if(this.tab.equalsIgnoreCase("twitter")) {
				this.followAllFriends(tab);
			} else if(this.tab.equalsIgnoreCase("facebook")) {
				this.followAllFriends(this.tab);
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onResume() {
		// updateTabs runs before super.onResume, so the tabs are painted and a refresh starts as
		// soon as the fragment resumes.
		updateTabs();
		super.onResume();
		// The list stays hidden until load's onComplete shows it.
		setContentShown(false);
		// The soft keyboard stays hidden on entry, so it only opens when the search box is
		// touched.
		getMyActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter is created once and reused across stop and start.
		if(this.adapter == null) {
			this.adapter = new UserListAdapter(getContext(),
					R.layout.top_task_fragment, this, false);
		}
		this.setAdapter(this.adapter);
	}

	@Override
	public final void reload() {
		// The key matches what load reads: the tab name, or "search" for a recommended search. For
		// example, tab "twitter" removes "twitter", and "recommended" with query "ken" removes
		// "search", the same key search() removes.
		String key = this.tab;
		if(this.tab.equalsIgnoreCase("recommended")
				&& !this.query.equalsIgnoreCase("")) {
			key = "search";
		}

		FriendListCache.getInstance().remove(key);
		this.load();
	}
}
