package in.my365.fragment;

import in.my365.d.UserDao;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient2;

import java.util.HashMap;

final class PasswordResetFragment$1 extends ApiCallback {
	final PasswordResetFragment	fragment;
	private final String		password;
	
	PasswordResetFragment$1(final PasswordResetFragment fragment, final String password) {
		super();
		this.fragment = fragment;
		this.password = password;
	}
	
	@Override
	public final void onResponse(final HashMap hashMap) {
		fragment.getApiClient();
		if (ApiClient2.hasError(hashMap)) {
			// Re-enables the form that the submit toggled off.
			fragment.toggleEnabled();
			fragment.getApiClient();
			fragment.showMessage(ApiClient2.getErrorMessage(hashMap));
		} else {
			fragment.getApiClient();
			// Logs in with the screen_name returned by the reset and the new password. A response
			// without screen_name throws here.
			UserDao.getInstance().login(((HashMap) ApiClient2.getResponse(hashMap)).get("screen_name").toString(), password, new PasswordResetFragment$2(fragment));
		}
	}
}
