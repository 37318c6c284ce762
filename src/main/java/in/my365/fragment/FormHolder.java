package in.my365.fragment;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Views of a name, email and password form with an error label. Each getter returns null until its
 * setter has run.
 */
final class FormHolder {

    private EditText nameInput = null;
    private EditText emailInput = null;
    private EditText passwordInput = null;
    private TextView errorLabel = null;
        
    public EditText getNameInput() {
        return nameInput;
    }

    public void setNameInput(EditText nameInput) {
        this.nameInput = nameInput;
    }

    public void setErrorLabel(TextView errorLabel) {
        this.errorLabel = errorLabel;
    }

    public EditText getEmailInput() {      
        return emailInput;
    }

    public void setEmailInput(EditText emailInput) {
        this.emailInput = emailInput;
    }

    public EditText getPasswordInput() {
        return passwordInput;
    }

    public void setPasswordInput(EditText passwordInput) {
        this.passwordInput = passwordInput;
    }

    public TextView getErrorLabel() {
        return errorLabel;
    }

}
