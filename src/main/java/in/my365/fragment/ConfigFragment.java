package in.my365.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * Settings screen. Each label opens either a fragment pushed on the back stack or an activity
 * started for result with request code 10.
 */
public class ConfigFragment extends MyFragment implements View.OnClickListener {
	private ProfileLabels views = null;

	public ConfigFragment() {
		layoutId = R.layout.my365_config;
	}

	@Override
	public void onClick(View v) {
		MyFragment tmpF = null;
		Intent intent = null;
		// Clicks are matched by view identity against the labels captured in onCreateView. `views`
		// is null until that has run.
		if (v == views.nameLabel) {
			tmpF = new SearchFriendFragment();
		} else if (v == views.handleLabel) {
			tmpF = new AccountFragment();
		} else if (v == views.locationLabel) {
			tmpF = new PasswordFragment();
		} else if (v == views.bioLabel) {
			intent = new Intent(getMyActivity(), ProfileImageActivity.class);
		} else if (v == views.followingLabel) {
			intent = new Intent(getMyActivity(), ShareActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "config/share");
		} else if (v == views.followerLabel) {
			intent = new Intent(getMyActivity(), NotificationActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "config/notification");
		} else if (v == views.postLabel) {
			tmpF = new FunctionFragment();
		} else if (v == views.joinedLabel) {
			// This branch sets neither tmpF nor intent, so the dispatch at the end does nothing
			// for it.
			AirTrack.wall(getActivity());
		} else if (v == views.birthdayLabel) {
			intent = new Intent(getMyActivity(), PageActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "terms");
		} else if (v == views.ageLabel) {
			intent = new Intent(getMyActivity(), PageActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "privacypolicy");
		} else if (v == views.genderLabel) {
			intent = new Intent(getMyActivity(), PageActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "help");
			// Only the help page sets externalUrl to true.
			intent.putExtra("externalUrl", true);
		} else if (v == views.emailLabel) {
			intent = new Intent(getMyActivity(), PageActivity.class);
			intent.putExtra("url", AppConfig.baseUrl + "inquiry");
		} else if (v == views.phoneLabel) {
			// An empty mail address leads to the registration prompt instead. getEmail must not
			// return null, or this call throws.
			if (UserSession.getInstance().getEmail()
					.equalsIgnoreCase("")) {
				showDialog(getString(R.string.alert_title),
						getString(R.string.register_message),
						getString(R.string.register_now_label),
						new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(DialogInterface arg0,
									int arg1) {
								Intent intent = new Intent(
										getMyActivity(),
										AccountActivity.class);
								intent.putExtra("url", "account");
								// Uses the same request code, 10, as every other launch from this
								// screen.
								startActivityForResult(intent, 10);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(DialogInterface arg0,
									int arg1) {
								getApiClient().logout();
							}
						});
				// Both phone branches return here, so the fragment/intent dispatch below never
				// runs for this label.
				return;
			} else {
				getApiClient().logout();
				return;
			}

		} else
			return;

		// A fragment takes precedence over an intent. When both are null, as for the joined label,
		// nothing happens.
		if (tmpF != null) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			// The fragment is prepared before it enters the transaction.
			prepareFragment((Fragment) tmpF);
			// Adding to the back stack means Back returns to this settings screen.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.replace(R.id.container, tmpF).commit();
		} else if (intent != null) {
			startActivityForResult(intent, 10);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View mFragView = super.onCreateView(inflater, viewGroup,
				savedInstanceState);
		ProfileLabels views = new ProfileLabels();
		views.nameLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_name);
		views.handleLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_handle);
		views.locationLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_location);
		views.bioLabel = (TextView) mFragView.findViewById(R.id.configLabel_bio);
		views.followingLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_following);
		views.followerLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_follower);
		views.postLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_post);
		views.joinedLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_joined);
		views.birthdayLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_birthday);
		views.ageLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_age);
		views.genderLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_gender);
		views.emailLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_email);
		views.phoneLabel = (TextView) mFragView
				.findViewById(R.id.myProfileLabel_phone);
		// The field is assigned only once every lookup is done. onClick reads this field.
		this.views = views;
		views.nameLabel.setOnClickListener(this);
		views.handleLabel.setOnClickListener(this);
		views.locationLabel.setOnClickListener(this);
		views.bioLabel.setOnClickListener(this);
		views.followingLabel.setOnClickListener(this);
		views.followerLabel.setOnClickListener(this);
		views.postLabel.setOnClickListener(this);
		views.joinedLabel.setOnClickListener(this);
		views.birthdayLabel.setOnClickListener(this);
		views.ageLabel.setOnClickListener(this);
		views.genderLabel.setOnClickListener(this);
		views.emailLabel.setOnClickListener(this);
		views.phoneLabel.setOnClickListener(this);
		return mFragView;
	}
}
