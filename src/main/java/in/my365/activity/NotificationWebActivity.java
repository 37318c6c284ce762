package in.my365.activity;

import android.os.Bundle;

import in.my365.R;
import in.my365.view.MyWebView;

public class NotificationWebActivity extends MyActivity
{
    /**
     * Whether a notification page is open. Static, so it is shared by all instances: markOpen sets it
     * before the page starts and onDestroy clears it, so at most one page is open at a time.
     */
    private static boolean open = false;
    
    public static boolean isOpen()
    {
        return NotificationWebActivity.open;
    }

    public static void markOpen()
    {
        NotificationWebActivity.open = true;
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
        open = false;
        super.onDestroy();
    }
}
