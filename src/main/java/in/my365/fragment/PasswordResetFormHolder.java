package in.my365.fragment;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Views of the password reset form: the heading, the new password and confirmation inputs and the
 * label that submits, assigned directly; unset fields stay null.
 */
final class PasswordResetFormHolder {

    TextView headingLabel = null;
    EditText newPasswordInput = null;
    EditText confirmPasswordInput = null;
    TextView submitLabel = null;
        
}
