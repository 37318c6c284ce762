package in.my365.fragment;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Two inputs with heading and hint labels, assigned directly; unset fields stay null.
 */
final class InputFormHolder {

    TextView headingLabel = null;
    EditText firstInput = null;
    EditText secondInput = null;
    TextView hintLabel = null;
        
}
