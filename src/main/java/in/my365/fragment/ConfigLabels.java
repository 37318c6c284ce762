package in.my365.fragment;

import android.widget.TextView;

/**
 * The settings screen's labels, one per entry, assigned directly by code in this package; unset
 * ones stay null.
 */
final class ConfigLabels {
    
    TextView findFriendsLabel = null;
    TextView accountLabel = null;
    TextView passwordLabel = null;
    TextView profileImageLabel = null;
    
    TextView sharingLabel = null;
    TextView notificationsLabel = null;
    TextView functionsLabel = null;
    TextView offersLabel = null;
    
    TextView termsLabel = null;
    TextView privacyPolicyLabel = null;
    TextView helpLabel = null;
    
    TextView contactLabel = null;
    TextView logoutLabel = null;
    
}
