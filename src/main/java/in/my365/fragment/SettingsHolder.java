package in.my365.fragment;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the search input and button, plus three rows, each with its own label. All fields start
 * null, and the getters return null until the matching setter has run.
 */
final class SettingsHolder {

    private EditText searchInput = null;
    private Button searchButton = null;
    
    private LinearLayout firstRow = null;
    private LinearLayout secondRow = null;
    private LinearLayout thirdRow = null;
    
    private TextView firstLabel = null;
    private TextView secondLabel = null;
    private TextView thirdLabel = null;
    
    public EditText getSearchInput() {
        return searchInput;
    }
    
    public void setSearchInput(EditText searchInput) {
        this.searchInput = searchInput;
    }

    public void setSearchButton(Button searchButton) {
        this.searchButton = searchButton;
    }

    public void setFirstRow(LinearLayout firstRow) {
        this.firstRow = firstRow;
    }

    public void setFirstLabel(TextView firstLabel) {
        this.firstLabel = firstLabel;
    }

    public Button getSearchButton() {
        return searchButton;
    }

    public void setSecondRow(LinearLayout secondRow) {
        this.secondRow = secondRow;
    }

    public void setSecondLabel(TextView secondLabel) {
        this.secondLabel = secondLabel;
    }

    public LinearLayout getFirstRow() {
        return firstRow;
    }

    public void setThirdRow(LinearLayout thirdRow) {
        this.thirdRow = thirdRow;
    }

    public void setThirdLabel(TextView thirdLabel) {
        this.thirdLabel = thirdLabel;
    }

    public LinearLayout getSecondRow() {
        return secondRow;
    }

    public LinearLayout getThirdRow() {
        return thirdRow;
    }

    public TextView getFirstLabel() {
        return firstLabel;
    }

    public TextView getSecondLabel() {
        return secondLabel;
    }

    public TextView getThirdLabel() {
        return thirdLabel;
    }

}
