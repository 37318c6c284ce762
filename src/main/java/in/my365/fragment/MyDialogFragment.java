package in.my365.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Message dialog with an OK button, shown by ActivityDelegate.showMessage. The message is kept in
 * the arguments, so a dialog recreated through the no-argument constructor shows it again.
 */
public class MyDialogFragment extends DialogFragment {

    public MyDialogFragment() {
        super();
    }

    public MyDialogFragment(String message) {
        super();
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = (getArguments() == null) ? null : getArguments().getString("message");
        return new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
