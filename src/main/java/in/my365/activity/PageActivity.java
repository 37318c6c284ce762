/*
 * Plain web page screen built on MyActivity. The constructor keeps the standard template and main
 * menu and turns off reload on resume, and onCreate attaches the layout's webView.
 */
package in.my365.activity;

import android.os.Bundle;

import in.my365.R;
import in.my365.view.MyWebView;

public class PageActivity extends MyActivity
{
    public PageActivity()
    {
        super();
        
        layoutId = R.layout.template;
        menuId = R.menu.main_menu;
        reloadOnResume = false;
        
        defaultUrl = "file:///android_asset/html/empty.html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setWebView( (MyWebView) findViewById(R.id.webView) );
    }
}
