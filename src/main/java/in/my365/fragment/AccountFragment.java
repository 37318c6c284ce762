/*
 * Fills an account form from the UserSession singleton, tracks edits locally, and on save sends
 * one API request for each field that differs from the session. A shared counter of outstanding
 * requests and an error flag decide when every reply has arrived. When they have, the User record
 * loaded at the start of the save is stored through UserDao and the fragment is finished. The
 * public button and the description watcher only change local state and the remaining-characters
 * label. Saving starts from the save label, either menu item or the confirmation dialog, and every
 * handler reads the views holder that onCreateView fills.
 */
package in.my365.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.common.PreferenceStore;

import in.my365.R;
import in.my365.d.User;
import in.my365.d.UserDao;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;
import in.my365.util.UserSession;

import java.util.HashMap;

/**
 * Account settings form (screen name, mail address, description, public or private), where each
 * changed field is saved with its own request.
 */
public class AccountFragment extends MyFragment implements View.OnKeyListener, View.OnClickListener, TextWatcher {
	/**
	 * Null until onCreateView runs; every handler below dereferences it without a check.
	 */
	AccountFormHolder views = null;
	/**
	 * Local public/private choice; saveSettings compares it with the session value, so an
	 * untouched button causes no status request.
	 */
	boolean publicProfile = true;
	// negative while update requests are still outstanding
	int pendingRequests = 0;
	boolean errorOccurred = false;
	/**
	 * Loaded from UserDao at the start of each save and may be null; only the screen-name and
	 * description replies write into it before onSaveFinished stores it.
	 */
	User cachedUser = null;
	
	public AccountFragment() {
		// The layout, menu and option flag are handed to MyFragment through its fields.
		layoutId = R.layout.account_fragment;
		menuId = R.menu.account_menu;
		
		optionEnabled = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		
		final AccountFormHolder views = new AccountFormHolder();
		views.setScreenNameInput((EditText)view.findViewById(R.id.title_input));
		views.setMailInput((EditText)view.findViewById(R.id.body_input));
		views.setDescriptionInput((EditText)view.findViewById(R.id.tag_input));
		views.setRemainingLabel((TextView)view.findViewById(R.id.max_length));
		views.setPublicButton((Button)view.findViewById(R.id.submit_button));
		views.setSaveLabel((TextView)view.findViewById(R.id.status_label));
		this.views = views;
		
		final UserSession user = UserSession.getInstance();
		
		views.getScreenNameInput().setText(user.getScreenName());
		views.getScreenNameInput().setOnKeyListener(this);
		// The screen name and mail fields both use the visible-password variation, which keeps the
		// keyboard from offering word suggestions.
		views.getScreenNameInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// Places the cursor after the loaded text.
		views.getScreenNameInput().setSelection(views.getScreenNameInput().length());
		
		views.getMailInput().setText(user.getEmail());
		views.getMailInput().setOnKeyListener(this);
		views.getMailInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		views.getDescriptionInput().setText(user.getDescription());
		views.getDescriptionInput().setSelection(views.getDescriptionInput().length());
		views.getDescriptionInput().addTextChangedListener(this);
		// This count includes newlines, unlike onTextChanged: a five-character text with one
		// newline shows 155 here, while the watcher would show 156 for the same text.
		views.getRemainingLabel().setText(String.valueOf(160 - views.getDescriptionInput().length()));
		
		if(user.isPublicProfile()) {
			views.getPublicButton().setBackgroundResource(R.drawable.public_button);
			publicProfile = true;
		} else {
			views.getPublicButton().setBackgroundResource(R.drawable.private_button);
			publicProfile = false;
		}
		
		views.getPublicButton().setOnClickListener(this);
		views.getSaveLabel().setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		final PreferenceStore store = PreferenceStore.getInstance();
		// Resumes the shared PreferenceStore each time the fragment returns to the foreground.
		store.resume();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on the screen name or mail field only hides the keyboard; returning true consumes
		// the key so the field does not act on it.
		if((v == views.getScreenNameInput() || v == views.getMailInput()) && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			final InputMethodManager keyboard = (InputMethodManager)getMyActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		return false;
	}
	
	/**
	 * Locks the whole form while replies are pending; it is re-enabled after a failure or when the
	 * save finishes.
	 */
	private void setControlsEnabled(boolean isEnabled) {
		views.getScreenNameInput().setEnabled(isEnabled);
		views.getMailInput().setEnabled(isEnabled);
		views.getDescriptionInput().setEnabled(isEnabled);
		views.getPublicButton().setEnabled(isEnabled);
		views.getSaveLabel().setEnabled(isEnabled);
	}
	
	/**
	 * Each changed field decrements pendingRequests before its request, and each success increments
	 * it. Reaching zero with no failure finishes the save. A failure resets the count to zero and
	 * sets errorOccurred, so later replies in the same round do not finish.
	 */
	final void saveSettings() {
		// A tap while requests are outstanding is ignored.
		if(!isSaving()) {
			errorOccurred = false;
			pendingRequests = 0;
			setControlsEnabled(false);
			
			final String screenName = views.getScreenNameInput().getText().toString();
			final String mail = views.getMailInput().getText().toString();
			// Runs of newlines collapse to one space, so a line "a", two newlines and "b" are sent
			// and stored as "a b".
			final String description  = views.getDescriptionInput().getText().toString().replaceAll("\n+", " ");
			final UserSession session = UserSession.getInstance();
			
			cachedUser = UserDao.getInstance().findById(UserSession.getInstance().getUserId());
			
			// The comparison ignores case, as do the description and mail checks below, so
			// changing only the letter case sends no request.
			if(!session.getScreenName().equalsIgnoreCase(screenName)) {
				pendingRequests--;
				
				getApiClient().updateScreenName(screenName, new ApiCallback() {
					@Override
					public void onResponse(HashMap response) {
						if(ApiClient.hasError(response)) {
							errorOccurred = true;
							showMessage(ApiClient.getErrorMessage(response));
							// After a failure the counter is zero and the form is editable again,
							// so the next tap starts a fresh round.
							pendingRequests = 0;
							setControlsEnabled(true);
						} else {
							// Example: if both the screen name and the mail changed, the counter
							// starts at -2. The first success brings it to -1, which is still
							// saving, and the second brings it to 0, which finishes the save.
							pendingRequests++;
							
							if(cachedUser != null) {
								cachedUser.setScreenName(screenName);
							}
							
							session.setScreenName(screenName);
							
							if(!isSaving() && !errorOccurred) {
								onSaveFinished();
							}
						}
					}
				});
			}
			
			// A null session mail always counts as changed, so a request is sent even for an empty
			// field.
			if(session.getEmail() == null || !session.getEmail().equalsIgnoreCase(mail)) {
				pendingRequests--;
				
				getApiClient().updateMail(mail, new ApiCallback() {
					@Override
					public void onResponse(HashMap response) {
						if(ApiClient.hasError(response)) {
							errorOccurred = true;
							showMessage(ApiClient.getErrorMessage(response));
							pendingRequests = 0;
							setControlsEnabled(true);
						} else {
							pendingRequests++;
							session.setEmail(mail);
							
							if(!isSaving() && !errorOccurred) {
								onSaveFinished();
							}
						}
					}
				});
			}
			
			if(session.getDescription() == null || !session.getDescription().equalsIgnoreCase(description)) {
				pendingRequests--;
				// The device locale's language code is sent along with the description.
				final String language = getResources().getConfiguration().locale.getLanguage();
				
				getApiClient().updateProfile(description, language, new ApiCallback() {
					@Override
					public void onResponse(HashMap response) {
						if(ApiClient.hasError(response)) {
							errorOccurred = true;
							showMessage(ApiClient.getErrorMessage(response));
							pendingRequests = 0;
							setControlsEnabled(true);
						} else {
							pendingRequests++;
							
							if(cachedUser != null) {
								cachedUser.setDescription(description);
							}
							
							session.setDescription(description);
							
							if(!isSaving() && !errorOccurred) {
								onSaveFinished();
							}
						}
					}
				});
			}
			
			if(publicProfile != UserSession.getInstance().isPublicProfile()) {
				pendingRequests--;
				final String newStatus = publicProfile ? "public" : "private";
				
				getApiClient().updateStatus(newStatus, new ApiCallback() {
					@Override
					public void onResponse(HashMap response) {
						if(ApiClient.hasError(response)) {
							errorOccurred = true;
							showMessage(ApiClient.getErrorMessage(response));
							pendingRequests = 0;
							setControlsEnabled(true);
						} else {
							pendingRequests++;
							session.setPublicProfile(publicProfile);
							
							if(!isSaving() && !errorOccurred) {
								onSaveFinished();
							}
						}
					}
				});
			}
			
			// When nothing differs from the session the counter is still 0, so the save finishes
			// at once without any request.
			if(!isSaving()) {
				onSaveFinished();
			}
		}
	}
	
	final void onSaveFinished() {
		// cachedUser is null when UserDao has no record for the session user; the new values then
		// live only in the session.
		if(cachedUser != null) {
			UserDao.getInstance().save(cachedUser);
		}
		
		setControlsEnabled(true);
		finishFragment();
	}

	public final boolean isSaving() {
		return pendingRequests < 0;
	}
	
	@Override
	public void onClick(View v) {
		// The public button only flips public/private locally; saving starts from the save
		// label.
		if(v == views.getPublicButton()) {
			publicProfile = !publicProfile;
			views.getPublicButton().setBackgroundResource(publicProfile ? R.drawable.public_button : R.drawable.private_button);
		} else if(v == views.getSaveLabel()) {
			// Only a change from saved-private to public asks for confirmation. Confirming saves
			// it as public; cancelling flips the local choice back to private and still saves the
			// other fields.
			if(!UserSession.getInstance().isPublicProfile() && publicProfile) {
				final String title = getMyActivity().getString(R.string.account_public_alert_title);
				final String subject = getMyActivity().getString(R.string.account_public_alert_content);
				final String confirm = getMyActivity().getString(R.string.account_public_alert_enable);
				final DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						saveSettings();
					}
				};
				final DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						publicProfile = !publicProfile;
						views.getPublicButton().setBackgroundResource(publicProfile ? R.drawable.public_button : R.drawable.private_button);
						saveSettings();
					}
				};
				
				showDialog(title, subject, confirm, ok, cancel);
			} else {
				saveSettings();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Both menu items behave like tapping the save label.
		case R.id.save_menu_item: case R.id.status_menu_item: {
			onClick(views.getSaveLabel());
		} break;
		default: {
			super.onOptionsItemSelected(item);
		} break;
		}
		
		// Reports every item as handled, including those passed to the superclass.
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Newlines are left out of the count, so the label shows 160 minus the other characters
		// and goes negative past 160.
		final String value = s.toString().replaceAll("\n+", "");
		views.getRemainingLabel().setText(String.valueOf(160 - value.length()));
	}

	@Override
	public void afterTextChanged(Editable s) {}
}
