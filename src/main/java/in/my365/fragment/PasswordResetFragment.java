package in.my365.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import in.my365.R;

public class PasswordResetFragment extends MyFragment implements
		View.OnClickListener {

	InputFormHolder formHolder = null;

	private boolean submitting = false;

	public PasswordResetFragment() {
		super();
		layoutId = R.layout.signin_reset_form;
		menuId = R.menu.news;
	}

	/**
	 * Enables the inputs when submitting was true before the call, then flips it. The first call
	 * disables the form and each later call reverses the previous one.
	 */
	final void toggleEnabled() {
		formHolder.secondInput.setEnabled(submitting);
		formHolder.firstInput.setEnabled(submitting);
		formHolder.hintLabel.setEnabled(submitting);
		submitting = !submitting;
	}

	@Override
	public void onClick(View view) {
		((InputMethodManager) getMyActivity().getSystemService(
				"input_method")).hideSoftInputFromWindow(view.getWindowToken(),
				0);
		// Only the hint label submits, and not while a request is in flight.
		if ((view == this.formHolder.hintLabel) && (!this.submitting)) {
			String newPassword = this.formHolder.firstInput.getText()
					.toString();
			if (newPassword.equals(""))
				showMessage(getString(R.string.msg_empty_new_password));
			else if (!newPassword.equals(this.formHolder.secondInput
					.getText().toString()))
				showMessage(getString(R.string.msg_equal_confirm_password));
			else {
				toggleEnabled();
				// Arguments must carry id, access_token and refresh_token. A missing id gives 0.
				getApiClient().resetPassword(newPassword,
						Long.valueOf(getArguments().getLong("id")),
						getArguments().getString("access_token"),
						getArguments().getString("refresh_token"),
						new PasswordResetFragment$1(this, newPassword));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		getMyActivity().setTitle(getMyActivity().getString(R.string.title_signin));
		// Keeps the soft keyboard shown while this form is displayed.
		getMyActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		View root = super.onCreateView(inflater, container, savedInstanceState);

		formHolder = new InputFormHolder();

		formHolder.headingLabel = ((TextView) root
				.findViewById(R.id.myTitleTextView));
		formHolder.firstInput = ((EditText) root
				.findViewById(R.id.textotp2TextView1));
		formHolder.secondInput = ((EditText) root
				.findViewById(R.id.textotp2TextView2));
		formHolder.hintLabel = ((TextView) root.findViewById(R.id.hintTextView));

		// The heading shows the screenName argument.
		formHolder.headingLabel.setText(getArguments().getString("screenName"));
		formHolder.hintLabel.setOnClickListener(this);

		return root;
	}
}
