/*
 * Lets a signed-in user change the password. The form holder built in onCreateView collects the
 * current, new and confirm fields, and the submit label or either done menu item runs onClick.
 * onClick checks the input locally and, if it is valid, sends changePassword with a
 * ChangePasswordCallback. On success the callback stores the new password in UserSession and
 * closes the fragment; on error it shows the server message. submitting marks a request in flight.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import in.my365.R;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;
import in.my365.util.UserSession;

import java.util.HashMap;

public class PasswordFragment extends MyFragment implements
		View.OnClickListener {

	private PasswordFormHolder formHolder = null;

	boolean submitting = false;

	public final boolean isSubmitting() {
		return submitting;
	}

	public PasswordFragment() {
		super();
		menuId = R.menu.control_group;
		layoutId = R.layout.account_setup;
		showTitle = false;
	}

	@Override
	public void onClick(View v) {
		if (v == formHolder.getSubmitLabel()) {
			String password = formHolder.getCurrentPasswordInput().getText().toString();
			String newPassword = formHolder.getNewPasswordInput().getText()
					.toString();
			String newPasswordConfirm = formHolder.getConfirmPasswordInput().getText()
					.toString();

			// Both fields empty means there is nothing to change, so the fragment just closes; for
			// example, current "abc" with an empty new password goes on to the checks below.
			if ((!password.equalsIgnoreCase(""))
					|| (!newPassword.equalsIgnoreCase(""))) {
				// Passwords are compared case-sensitively, with the session password and with the
				// confirmation. An empty new password is refused.
				if (!password
						.equals(UserSession.getInstance().getPassword())) {
					showMessage(getMyActivity().getString(
							R.string.msg_empty_current_password));
				} else if (newPassword.equals("")) {
					showMessage(getMyActivity().getString(
							R.string.msg_empty_new_password));
				} else if (!newPassword.equals(newPasswordConfirm)) {
					showMessage(getMyActivity().getString(
							R.string.msg_equal_confirm_password));
				} else {
					// Stays true until the response arrives, when ChangePasswordCallback clears it.
					submitting = true;
					// The typed current password goes with the request, and the new one is kept in
					// the callback for storing afterwards.
					getApiClient().changePassword(password,
							newPassword, new ChangePasswordCallback(this, newPassword));
				}
			}else{
				finishFragment();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// Built locally and published to the field only after the submit listener is attached.
		PasswordFormHolder formHolder = new PasswordFormHolder();
		formHolder.setCurrentPasswordInput((EditText) root
				.findViewById(R.id.formElementCurrentPassword));
		formHolder.setNewPasswordInput((EditText) root
				.findViewById(R.id.formElementNewPassword));
		formHolder.setConfirmPasswordInput((EditText) root
				.findViewById(R.id.formElementNewPasswordAgain));
		formHolder.setSubmitLabel((TextView) root
				.findViewById(R.id.confirmTextView));
		formHolder.getSubmitLabel().setOnClickListener(this);

		this.formHolder = formHolder;

		return root;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.doneMenuItem:
		case R.id.doneMenuItemUsingActionBar:
			// The done items reuse onClick with the submit label, so the same checks apply.
			onClick(formHolder.getSubmitLabel());
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}
		// Every item is reported as handled, including items passed to super.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		com.c.a_2.a().d();
	}

	static final class ChangePasswordCallback extends ApiCallback {
		final PasswordFragment	fragment;
		private final String	password;

		ChangePasswordCallback(final PasswordFragment fragment, final String password) {
			super();
			this.fragment = fragment;
			this.password = password;
		}

		@Override
		public final void onResponse(final HashMap hashMap) {
			// Cleared before the outcome is checked, so it resets on both success and error.
			fragment.submitting = false;
			if (ApiClient.hasError(hashMap)) {
				fragment.showMessage(ApiClient.getErrorMessage(hashMap));
			} else {
				// The session password changes only on success, so later checks compare against
				// the new value.
				UserSession.getInstance().setPassword(password);
				fragment.finishFragment();
			}
		}
	}
}
