/*
 * Passive holder that pairs each of six form views with a getter and a setter. It has no logic of
 * its own: other code sets the views when the form is built and reads them back later.
 */
package in.my365.fragment;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Holds the account form's views. Every field starts null until its setter runs, and the getters
 * return null until then.
 */
final class AccountFormHolder {
    
    /**
     * Setters store the given reference as is, with no check, so a later call replaces the view
     * and a null argument clears it.
     */
    private EditText screenNameInput = null;
    private EditText mailInput = null;
    private EditText descriptionInput = null;
    
    /**
     * These fields are private, unlike those of the other holders in this package, so access goes
     * only through the accessors.
     */
    private TextView remainingLabel = null;
    private Button publicButton = null;
    private TextView saveLabel = null;

    public EditText getScreenNameInput() {
        return screenNameInput;
    }

    public void setPublicButton(Button publicButton) {
        this.publicButton = publicButton;
    }

    public void setScreenNameInput(EditText screenNameInput) {
        this.screenNameInput = screenNameInput;
    }

    public void setRemainingLabel(TextView remainingLabel) {
        this.remainingLabel = remainingLabel;
    }

    public EditText getMailInput() {
        return mailInput;
    }

    public void setMailInput(EditText mailInput) {
        this.mailInput = mailInput;
    }

    public void setSaveLabel(TextView saveLabel) {
        this.saveLabel = saveLabel;
    }

    public EditText getDescriptionInput() {
        return descriptionInput;
    }

    public void setDescriptionInput(EditText descriptionInput) {
        this.descriptionInput = descriptionInput;
    }

    public TextView getRemainingLabel() {
        return remainingLabel;
    }

    public Button getPublicButton() {
        return publicButton;
    }

    public TextView getSaveLabel() {
        return saveLabel;
    }
        
}
