/*
 * An AlertDialog subclass whose two constructors pass straight to AlertDialog's, adding no
 * behaviour.
 */
package in.my365.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;

@SuppressLint("Instantiatable")
public class MyAlertDialog extends AlertDialog {

	public MyAlertDialog(Context context) {
		super(context);
	}
	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
		
		
	}
}
