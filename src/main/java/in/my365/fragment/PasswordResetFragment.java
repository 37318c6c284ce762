/*
 * Sets a new password at the end of a reset flow and then signs in with it. The "id",
 * "access_token", "refresh_token" and "screenName" arguments identify the account. onClick
 * validates the new and confirm fields, disables the form and calls resetPassword.
 * ResetPasswordCallback then logs in through UserDao using the response's screen_name and the new
 * password. LoginCallback sets the activity result and finishes the activity, or re-enables the
 * form on error.
 */
package in.my365.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import in.my365.R;
import in.my365.d.ApiException;
import in.my365.d.User;
import in.my365.d.ResultCallback;
import in.my365.d.UserDao;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;

import java.util.HashMap;

public class PasswordResetFragment extends MyFragment implements
		View.OnClickListener {

	PasswordResetFormHolder formHolder = null;

	/**
	 * Flipped only by toggleEnabled; true while the form is disabled for a request.
	 */
	private boolean submitting = false;

	public PasswordResetFragment() {
		super();
		layoutId = R.layout.signin_reset_form;
		menuId = R.menu.news;
	}

	/**
	 * Sets the views' enabled state to the old flag and then flips it: from false the form is
	 * disabled and the flag becomes true, and a second call re-enables it. Each failure path calls
	 * it exactly once to undo the disable.
	 */
	final void toggleEnabled() {
		formHolder.confirmPasswordInput.setEnabled(submitting);
		formHolder.newPasswordInput.setEnabled(submitting);
		formHolder.submitLabel.setEnabled(submitting);
		submitting = !submitting;
	}

	/**
	 * The keyboard is hidden on any click before the submit checks.
	 */
	@Override
	public void onClick(View view) {
		((InputMethodManager) getMyActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(),
				0);
		// Only the submit label sends, and not while a request is in flight.
		if ((view == this.formHolder.submitLabel) && (!this.submitting)) {
			String newPassword = this.formHolder.newPasswordInput.getText()
					.toString();
			if (newPassword.equals(""))
				showMessage(getString(R.string.msg_empty_new_password));
			else if (!newPassword.equals(this.formHolder.confirmPasswordInput
					.getText().toString()))
				showMessage(getString(R.string.msg_equal_confirm_password));
			else {
				// Disabling before the request means further taps are ignored until a callback
				// re-enables the form.
				toggleEnabled();
				getApiClient().resetPassword(newPassword,
						Long.valueOf(getArguments().getLong("id")),
						getArguments().getString("access_token"),
						getArguments().getString("refresh_token"),
						new ResetPasswordCallback(this, newPassword));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The sign-in title is shown and the keyboard is forced visible before the layout is
		// inflated.
		getMyActivity().showMessage(getMyActivity().getString(R.string.title_signin));
		getMyActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		View root = super.onCreateView(inflater, container, savedInstanceState);

		formHolder = new PasswordResetFormHolder();

		formHolder.headingLabel = ((TextView) root
				.findViewById(R.id.myTitleTextView));
		formHolder.newPasswordInput = ((EditText) root
				.findViewById(R.id.textotp2TextView1));
		formHolder.confirmPasswordInput = ((EditText) root
				.findViewById(R.id.textotp2TextView2));
		formHolder.submitLabel = ((TextView) root.findViewById(R.id.hintTextView));

		formHolder.headingLabel.setText(getArguments().getString("screenName"));
		formHolder.submitLabel.setOnClickListener(this);

		return root;
	}

	static final class ResetPasswordCallback extends ApiCallback {
		final PasswordResetFragment	fragment;
		private final String		password;

		ResetPasswordCallback(final PasswordResetFragment fragment, final String password) {
			super();
			this.fragment = fragment;
			this.password = password;
		}

		@Override
		public final void onResponse(final HashMap hashMap) {
			if (ApiClient.hasError(hashMap)) {
				fragment.toggleEnabled();
				fragment.showMessage(ApiClient.getErrorMessage(hashMap));
			} else {
				// The form stays disabled through login; it is re-enabled only if LoginCallback
				// reports an error.
				UserDao.getInstance().login(((HashMap) ApiClient.getResponse(hashMap)).get("screen_name").toString(), password, new LoginCallback(fragment));
			}
		}
	}

	static final class LoginCallback extends ResultCallback {
		final PasswordResetFragment	fragment;

		LoginCallback(final PasswordResetFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public final void onSuccess(final Object o) {
			final User mergeableRecord = (User)o;
			// The form holder is dropped before the activity result is set and the activity
			// finishes.
			fragment.formHolder = null;
			super.onSuccess(mergeableRecord);
			fragment.getMyActivity().setResult(21);
			fragment.finishActivity();
		}

		@Override
		public final void onError(final Throwable t) {
			super.onError(t);
			fragment.toggleEnabled();
			// Only ApiException errors show a message; other failures just re-enable the form.
			if (t instanceof ApiException) {
				fragment.showMessage(((ApiException)t).getErrorMessage());
			}
		}
	}
}
