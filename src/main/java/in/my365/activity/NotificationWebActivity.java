package in.my365.activity;

import android.os.Bundle;

import in.my365.R;
import in.my365.view.MyWebView;

public class NotificationWebActivity extends MyActivity
{
    /**
     * Static, so it is shared by all instances. markClosed sets it and onDestroy clears it.
     */
    private static boolean closed = false;
    
    public static boolean isClosed()
    {
        return NotificationWebActivity.closed;
    }

    public static void markClosed()
    {
        NotificationWebActivity.closed = true;
    }

    public NotificationWebActivity()
    {
        super();
        layoutId = R.layout.template;
        menuId = R.menu.main_menu;
        // Returning to this screen refreshes only the temporary web view.
        reloadOnResume = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        setWebView((MyWebView) findViewById(R.id.webView));
    }

    @Override
    public void onDestroy() 
    {
        closed = false;
        super.onDestroy();
    }
}
