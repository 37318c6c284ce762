package in.my365.fragment;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of the follow-request footer, package-private and assigned directly; unset fields stay
 * null.
 */
final class FollowRequestHolder {

    LinearLayout leftPanel;        
    
    TextView titleText;
    LinearLayout requestPanel;
    Button acceptButton, ignoreButton;
    ImageView iconView;
    
}
