package in.my365.fragment;

import in.my365.d.ApiException;
import in.my365.d.User;
import in.my365.d.ResultCallback;

final class PasswordResetFragment$2 extends ResultCallback {
	final PasswordResetFragment	fragment;
	
	PasswordResetFragment$2(final PasswordResetFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public final void onSuccess(final Object o) {
		final User mergeableRecord = (User)o;
		// Cleared before the activity finishes, so toggleEnabled must not run after success.
		fragment.formHolder = null;
		super.onSuccess(mergeableRecord);
		// Sets result code 21 on the main activity before it finishes.
		fragment.getMyActivity().setResult(21);
		fragment.finishActivity();
	}
	
	@Override
	public final void onError(final Throwable t) {
		super.onError(t);
		// Re-enables the form after a failed login. Only an ApiException shows a message.
		fragment.toggleEnabled();
		if (t instanceof ApiException) {
			fragment.showMessage(((ApiException)t).getErrorMessage());
		}
	}
}
