package in.my365.fragment;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Holds the compose form's views. Every field starts null until its setter runs, and the getters
 * return null until then.
 */
final class ComposeFormHolder {
    
    private EditText titleInput = null;
    private EditText bodyInput = null;
    private EditText tagInput = null;
    
    private TextView countLabel = null;
    private Button submitButton = null;
    private TextView statusLabel = null;

    public EditText getTitleInput() {
        return titleInput;
    }

    public void setSubmitButton(Button submitButton) {
        this.submitButton = submitButton;
    }

    public void setTitleInput(EditText titleInput) {
        this.titleInput = titleInput;
    }

    public void setCountLabel(TextView countLabel) {
        this.countLabel = countLabel;
    }

    public EditText getBodyInput() {
        return bodyInput;
    }

    public void setBodyInput(EditText bodyInput) {
        this.bodyInput = bodyInput;
    }

    public void setStatusLabel(TextView statusLabel) {
        this.statusLabel = statusLabel;
    }

    public EditText getTagInput() {
        return tagInput;
    }

    public void setTagInput(EditText tagInput) {
        this.tagInput = tagInput;
    }

    public TextView getCountLabel() {
        return countLabel;
    }

    public Button getSubmitButton() {
        return submitButton;
    }

    public TextView getStatusLabel() {
        return statusLabel;
    }
        
}
