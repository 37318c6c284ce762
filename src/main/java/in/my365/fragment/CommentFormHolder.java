package in.my365.fragment;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of the comment form (own thumbnail, input, characters-left label, send button), set
 * directly by code in this package; all start null.
 */
final class CommentFormHolder {
    
    ImageView thumbnail = null;
    EditText commentInput = null;
    TextView remainingLabel = null;
    Button sendButton = null;
    
}
