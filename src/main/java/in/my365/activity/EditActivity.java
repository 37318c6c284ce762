/*
 * Shows a MyWebView screen that starts on a bundled empty HTML page, registered with the base
 * class through setWebView.
 */
package in.my365.activity;

import android.os.Bundle;

import in.my365.R;
import in.my365.view.MyWebView;

public class EditActivity extends MyActivity {

    public EditActivity() {
        super();
        layoutId = R.layout.edit;
        menuId = R.menu.option_menu_hide;
        reloadOnResume = false;
        defaultUrl = "file:///android_asset/html/empty.html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyWebView webView = (MyWebView)findViewById(R.id.webView);
        // Hands the layout's web view to the base class, which owns its loading.
        setWebView(webView);
    }

}
