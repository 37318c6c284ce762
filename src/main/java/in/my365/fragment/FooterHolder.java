package in.my365.fragment;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Footer views, package-private and assigned directly; unset fields stay null.
 */
final class FooterHolder {

    LinearLayout leftPanel;        
    
    TextView titleText;
    LinearLayout rightPanel;
    Button leftButton, rightButton;
    ImageView iconView;
    
}
