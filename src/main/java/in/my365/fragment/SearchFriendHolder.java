/*
 * Stores view references for a search screen and has no logic of its own: a caller fills it
 * through the setters, in any order, and later reads the same objects back through the getters.
 * Being final and package-private, it can be used only from in.my365.fragment.
 */
package in.my365.fragment;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the friend search's input and button, plus its three tabs (recommended, Twitter, Facebook),
 * each with its own label. All fields start null, and the getters return null until the matching
 * setter has run.
 */
final class SearchFriendHolder {

    private EditText searchInput = null;
    private Button searchButton = null;
    
    private LinearLayout recommendTab = null;
    private LinearLayout twitterTab = null;
    private LinearLayout facebookTab = null;
    
    private TextView recommendLabel = null;
    private TextView twitterLabel = null;
    private TextView facebookLabel = null;
    
    public EditText getSearchInput() {
        return searchInput;
    }
    
    /**
     * No null check is made, so passing null returns this field to its unset state.
     */
    public void setSearchInput(EditText searchInput) {
        this.searchInput = searchInput;
    }

    public void setSearchButton(Button searchButton) {
        this.searchButton = searchButton;
    }

    /**
     * A tab and its label are kept in separate fields, so setting one leaves the other null until
     * its own setter runs.
     */
    public void setRecommendTab(LinearLayout recommendTab) {
        this.recommendTab = recommendTab;
    }

    public void setRecommendLabel(TextView recommendLabel) {
        this.recommendLabel = recommendLabel;
    }

    public Button getSearchButton() {
        return searchButton;
    }

    public void setTwitterTab(LinearLayout twitterTab) {
        this.twitterTab = twitterTab;
    }

    public void setTwitterLabel(TextView twitterLabel) {
        this.twitterLabel = twitterLabel;
    }

    /**
     * Returns the very object handed to the setter, not a copy, so changes made through it affect
     * that view.
     */
    public LinearLayout getRecommendTab() {
        return recommendTab;
    }

    public void setFacebookTab(LinearLayout facebookTab) {
        this.facebookTab = facebookTab;
    }

    public void setFacebookLabel(TextView facebookLabel) {
        this.facebookLabel = facebookLabel;
    }

    public LinearLayout getTwitterTab() {
        return twitterTab;
    }

    public LinearLayout getFacebookTab() {
        return facebookTab;
    }

    public TextView getRecommendLabel() {
        return recommendLabel;
    }

    public TextView getTwitterLabel() {
        return twitterLabel;
    }

    public TextView getFacebookLabel() {
        return facebookLabel;
    }

}
