package in.my365.fragment;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one comment row, set directly by code in this package; all start null.
 */
final class CommentRowHolder {
    
    ImageView thumbnail = null;
    EditText commentInput = null;
    TextView timeLabel = null;
    Button sendButton = null;
    
}
