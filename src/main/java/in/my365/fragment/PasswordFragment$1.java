package in.my365.fragment;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient2;
import in.my365.util.UserSession;

import java.util.HashMap;

final class PasswordFragment$1 extends ApiCallback {
	final PasswordFragment	fragment;
	private final String	password;
	
	PasswordFragment$1(final PasswordFragment fragment, final String password) {
		super();
		this.fragment = fragment;
		this.password = password;
	}
	
	@Override
	public final void onResponse(final HashMap hashMap) {
		// Cleared before the result is checked, so both outcomes allow another submit.
		fragment.submitting = false;
		fragment.getApiClient();
		if (ApiClient2.hasError(hashMap)) {
			fragment.getApiClient();
			fragment.showMessage(ApiClient2.getErrorMessage(hashMap));
		} else {
			// The session keeps the new password only on success, so the next current-password
			// check compares against it.
			UserSession.getInstance().setPassword(password);
			fragment.finishFragment();
		}
	}
}
