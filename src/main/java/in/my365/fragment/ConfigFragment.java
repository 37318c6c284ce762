/*
 * Shows a settings screen of thirteen tappable labels, each of which opens another screen or acts
 * directly. onCreateView looks up every label in the inflated root, stores them in a ConfigLabels
 * holder and registers this fragment as the click listener for each. onClick matches the clicked
 * view by reference against the holder's fields. Each match yields a fragment, which is swapped
 * into R.id.container on the back stack, or an intent, which is started with request code 10.
 * Logout and the offers wall act directly instead.
 */
package in.my365.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.my365.R;
import in.my365.activity.AccountActivity;
import in.my365.activity.NotificationActivity;
import in.my365.activity.PageActivity;
import in.my365.activity.ProfileImageActivity;
import in.my365.activity.ShareActivity;
import in.my365.util.AppConfig;
import in.my365.util.UserSession;

import jp.co.cyberagent.airtrack.AirTrack;

public class ConfigFragment extends MyFragment implements View.OnClickListener {
	/**
	 * Filled by onCreateView before any listener is registered, so onClick never sees it null.
	 */
	private ConfigLabels views = null;

	public ConfigFragment() {
		layoutId = R.layout.my365_config;
	}

	@Override
	public void onClick(View v) {
		// Each branch sets at most one of these two. The tail of the method dispatches on
		// whichever one is set.
		MyFragment fragment = null;
		Intent intent = null;
		if (v == views.findFriendsLabel) {
			fragment = new SearchFriendFragment();
		} else if (v == views.accountLabel) {
			fragment = new AccountFragment();
		} else if (v == views.passwordLabel) {
			fragment = new PasswordFragment();
		} else if (v == views.profileImageLabel) {
			intent = new Intent(getMyActivity(), ProfileImageActivity.class);
		} else if (v == views.sharingLabel) {
			intent = new Intent(getMyActivity(), ShareActivity.class);
			// Web-backed screens get their page as a "url" extra. The value is AppConfig.baseUrl
			// with a path appended, here "config/share".
			intent.putExtra("url", AppConfig.baseUrl + "config/share");
		} else if (v == views.notificationsLabel) {
			intent = new Intent(getMyActivity(), NotificationActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "config/notification");
		} else if (v == views.functionsLabel) {
			fragment = new FunctionFragment();
		} else if (v == views.offersLabel) {
			// This branch sets neither fragment nor intent, so the dispatch at the end does nothing
			// for it.
			AirTrack.wall(getActivity());
		} else if (v == views.termsLabel) {
			intent = new Intent(getMyActivity(), PageActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "terms");
		} else if (v == views.privacyPolicyLabel) {
			intent = new Intent(getMyActivity(), PageActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "privacypolicy");
		} else if (v == views.helpLabel) {
			intent = new Intent(getMyActivity(), PageActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "help");
			// Of the four PageActivity launches, only help also sets externalUrl to true.
			intent.putExtra("externalUrl", true);
		} else if (v == views.contactLabel) {
			intent = new Intent(getMyActivity(), PageActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "inquiry");
		} else if (v == views.logoutLabel) {
			// An empty mail address leads to the registration prompt instead. getEmail must not
			// return null, or this call throws.
			if (UserSession.getInstance().getEmail()
					.equalsIgnoreCase("")) {
				// The first listener opens AccountActivity with url "account" under the same
				// request code 10 that other launches use. The second listener logs out without
				// registering.
				showDialog(getString(R.string.alert_title),
						getString(R.string.register_message),
						getString(R.string.register_now_label),
						new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										getMyActivity(),
										AccountActivity.class);
								intent.putExtra("url", "account");
								// Runs inside the dialog callback, so the activity starts only
								// after the user picks that button.
								startActivityForResult(intent, 10);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								getApiClient().logout();
							}
						});
				// Both logout branches return here, so the fragment/intent dispatch below never
				// runs for this label.
				return;
			} else {
				// A user with a non-empty email is logged out at once, with no confirmation.
				getApiClient().logout();
				return;
			}

		} else
			return;

		// A fragment takes precedence over an intent. When both are null, as for the offers label,
		// nothing happens.
		if (fragment != null) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			prepareFragment(fragment);
			// Putting the transaction on the back stack lets Back return to this settings list
			// instead of leaving it.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.replace(R.id.container, fragment).commit();
		} else if (intent != null) {
			// Every launch from this screen shares request code 10, so a result handler cannot
			// tell these screens apart by code alone.
			startActivityForResult(intent, 10);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, viewGroup,
				savedInstanceState);
		// Fills a local holder first and publishes it to the field only after every lookup.
		// Listeners are attached after that, so a click never reaches a partly filled holder.
		ConfigLabels views = new ConfigLabels();
		views.findFriendsLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_name);
		views.accountLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_handle);
		views.passwordLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_location);
		views.profileImageLabel = (TextView) root.findViewById(R.id.configLabel_bio);
		views.sharingLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_following);
		views.notificationsLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_follower);
		views.functionsLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_post);
		views.offersLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_joined);
		views.termsLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_birthday);
		views.privacyPolicyLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_age);
		views.helpLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_gender);
		views.contactLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_email);
		views.logoutLabel = (TextView) root
				.findViewById(R.id.myProfileLabel_phone);
		// Must come before the setOnClickListener calls below, since onClick dereferences this
		// field.
		this.views = views;
		// All thirteen labels share one listener, which is this fragment.
		views.findFriendsLabel.setOnClickListener(this);
		views.accountLabel.setOnClickListener(this);
		views.passwordLabel.setOnClickListener(this);
		views.profileImageLabel.setOnClickListener(this);
		views.sharingLabel.setOnClickListener(this);
		views.notificationsLabel.setOnClickListener(this);
		views.functionsLabel.setOnClickListener(this);
		views.offersLabel.setOnClickListener(this);
		views.termsLabel.setOnClickListener(this);
		views.privacyPolicyLabel.setOnClickListener(this);
		views.helpLabel.setOnClickListener(this);
		views.contactLabel.setOnClickListener(this);
		views.logoutLabel.setOnClickListener(this);
		return root;
	}
}
