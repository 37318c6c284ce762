/*
 * Subclass of JsObject that adds nothing and inherits its whole JavaScript bridge.
 */
package in.my365.js;

import in.my365.activity.MyActivity;

public class MyJsObject extends JsObject {

	public MyJsObject(MyActivity activity) {
		super(activity);
	}

}
