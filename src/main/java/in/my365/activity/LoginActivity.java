/*
 * Runs the login screen: the name and password fields go to UserDao.login. Its callback stores the
 * returned user's id in the app cache and finishes with result 21, or shows the API error message.
 * The enter button, the Enter key in the password field and the login menu item all lead to login.
 * The other buttons open pages under AppConfig.baseUrl. The result code set on success is 21 and
 * on back is 22. A child started with request 20 that returns 21 also ends this screen with 21.
 */
package in.my365.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.preference.PreferenceStore;

import in.my365.R;
import in.my365.d.ApiException;
import in.my365.d.User;
import in.my365.d.ResultCallback;
import in.my365.d.UserDao;
import in.my365.util.AppConfig;

public class LoginActivity extends MyActivity implements View.OnClickListener,
		View.OnKeyListener {

	public LoginActivity() {
		super();
		layoutId = R.layout.activity_login;
		menuId = R.menu.login;
		reloadOnResume = false;
	}

	@Override
	protected boolean allowBack() {
		// The result must be set before finish so the caller receives 22.
		setResult(22);
		finish();
		return false;
	}

	public void hideKeyboard(final View aView) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(aView.getWindowToken(), 0);
	}

	public void login(final View aView) {
		final String userName = ((EditText) findViewById(R.id.login_et_username))
				.getText().toString();
		final String password = ((EditText) findViewById(R.id.login_et_password))
				.getText().toString();
		final UserDao userDao = UserDao.getInstance();
		// The keyboard is hidden right after this call is made, without waiting for either
		// callback.
		userDao.login(userName, password, new ResultCallback() {
			@Override
			public final void onSuccess(final Object aResult) {
				final User recordSet = (User) aResult;
				super.onSuccess(recordSet);
				// Set before finish so the caller receives 21.
				setResult(21);

				final PreferenceStore preferenceStore = PreferenceStore
						.getAppCacheInstance();
				// The user's id is stored as the string "userId" in the app cache.
				preferenceStore.set(
						"userId",
						String.valueOf(recordSet
								.getIdValue()));
				finish();
			}

			@Override
			public final void onError(final Throwable aException) {
				super.onError(aException);
				// Only ApiException failures show a message; any other Throwable gets only the
				// parent callback's handling.
				if (aException instanceof ApiException) {
					showMessage(((ApiException) aException).getErrorMessage());
				}
			}
		});
		this.hideKeyboard(aView);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Any other request or result code falls through to the parent without closing this
		// screen.
		if (requestCode == 20 && resultCode == 21) {
			setResult(21);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(final View aView) {
		// Views are matched by identity with the looked-up buttons; a view that is none of the
		// five does nothing.
		if (aView == findViewById(R.id.login_btn_enter)) {
			this.login(aView);
		} else if (aView == findViewById(R.id.login_btn_find_username)) {
			openUrl(AppConfig.baseUrl + "recovery/username");
		} else if (aView == findViewById(R.id.login_btn_find_password)) {
			openUrl(AppConfig.baseUrl + "recovery/password");
		} else if (aView == findViewById(R.id.login_btn_inquiry)) {
			openUrl(AppConfig.baseUrl + "inquiry");
		} else if (aView == findViewById(R.id.login_btn_terms)) {
			openUrl(AppConfig.baseUrl + "terms");
		}
	}

	@Override
	public void onCreate(final Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		bindClickListener(findViewById(R.id.login_btn_enter));
		bindClickListener(findViewById(R.id.login_btn_find_username));
		bindClickListener(findViewById(R.id.login_btn_find_password));
		bindClickListener(findViewById(R.id.login_btn_inquiry));
		bindClickListener(findViewById(R.id.login_btn_terms));
		EditText editText = (EditText) findViewById(R.id.login_et_username);
		// The visible-password variation keeps the typed username readable as plain text.
		editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		editText = (EditText) findViewById(R.id.login_et_password);
		editText.setOnKeyListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public boolean onKey(final View aView, final int aKeyCode,
			final KeyEvent aEvent) {
		boolean handled = false;
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only ACTION_DOWN triggers, so the matching ACTION_UP of one Enter press does not log in
		// twice. Every other key returns false, leaving it to the field.
		if ((aEvent.getAction() == KeyEvent.ACTION_DOWN) && (aKeyCode == KeyEvent.KEYCODE_ENTER)) {
			inputMethodManager.hideSoftInputFromWindow(aView.getWindowToken(),
					0);
			this.login(aView);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem aItem) {
		switch (aItem.getItemId()) {
		// true is returned for every item, including unknown ones, so no item reaches further menu
		// handling.
		case R.id.menu_login:
			this.onClick(findViewById(R.id.login_btn_enter));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceStore.getAppCacheInstance().setOnActityContext(null);
	}
}
