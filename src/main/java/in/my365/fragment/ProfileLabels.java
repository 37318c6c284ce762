package in.my365.fragment;

import android.widget.TextView;

/**
 * Profile text labels, assigned directly by code in this package; unset ones stay null.
 */
final class ProfileLabels {
    
    TextView nameLabel = null;
    TextView handleLabel = null;
    TextView locationLabel = null;
    TextView bioLabel = null;
    
    TextView followingLabel = null;
    TextView followerLabel = null;
    TextView postLabel = null;
    TextView joinedLabel = null;
    
    TextView birthdayLabel = null;
    TextView ageLabel = null;
    TextView genderLabel = null;
    
    TextView emailLabel = null;
    TextView phoneLabel = null;
    
}
