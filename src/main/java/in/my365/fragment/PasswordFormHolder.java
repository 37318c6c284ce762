package in.my365.fragment;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Views of the password change form: the current and new password inputs, the confirmation input
 * and the label that submits. Each getter returns null until its setter has run.
 */
final class PasswordFormHolder {

    private EditText currentPasswordInput = null;
    private EditText newPasswordInput = null;
    private EditText confirmPasswordInput = null;
    private TextView submitLabel = null;
        
    public EditText getCurrentPasswordInput() {
        return currentPasswordInput;
    }

    public void setCurrentPasswordInput(EditText currentPasswordInput) {
        this.currentPasswordInput = currentPasswordInput;
    }

    public void setSubmitLabel(TextView submitLabel) {
        this.submitLabel = submitLabel;
    }

    public EditText getNewPasswordInput() {      
        return newPasswordInput;
    }

    public void setNewPasswordInput(EditText newPasswordInput) {
        this.newPasswordInput = newPasswordInput;
    }

    public EditText getConfirmPasswordInput() {
        return confirmPasswordInput;
    }

    public void setConfirmPasswordInput(EditText confirmPasswordInput) {
        this.confirmPasswordInput = confirmPasswordInput;
    }

    public TextView getSubmitLabel() {
        return submitLabel;
    }

}
