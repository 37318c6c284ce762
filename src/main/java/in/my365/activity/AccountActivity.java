/*
 * Shows one account screen, chosen from the launch bundle. With no "url" it shows a password reset
 * form fed the token, screen name and id extras; otherwise the URL's last path segment picks the
 * account form or the password form. The chosen fragment is kept so allowBack can ask it whether a
 * save or submission is running. The menu becomes the developer menu when the Wi-Fi MAC address
 * matches an entry in AppConfig.macAddresses, and that menu's item opens DeveloperActivity.
 */
package in.my365.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.c.a_2;

import in.my365.R;
import in.my365.fragment.AccountFragment;
import in.my365.fragment.MyFragment;
import in.my365.fragment.PasswordFragment;
import in.my365.fragment.PasswordResetFragment;
import in.my365.util.AppConfig;

public class AccountActivity extends MyActivity
{
    /**
     * Set once in onCreate; it stays null when the URL names neither form, and then no fragment is
     * shown.
     */
    private MyFragment fragment = null;
    
    public AccountActivity()
    {
        // menuId starts as the plain menu; getMenuId below can return the developer menu instead.
        layoutId = R.layout.activity_account;
        menuId = R.menu.menu_plain;
    }
    
    @Override
    public final int getMenuId()
    {
        // The match ignores case; with no match, or an empty list, the plain menu is returned.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        
        String macAddress = wifiInfo.getMacAddress();
        boolean developer = false;
        String[] macAddresses = AppConfig.macAddresses;
        int count = macAddresses.length;
        for (int i = 0; i < count; i++)
        {
            if (macAddresses[i].equalsIgnoreCase(macAddress))
            {
                developer = true;
                break;
            }
        }
        return developer ? R.menu.menu_developers : R.menu.menu_plain;
    }
    
    @Override
    public final boolean allowBack()
    {
        // Back is blocked while the account form is saving or a password submission is in
        // progress. Every other case allows it.
        if (fragment instanceof AccountFragment && ((AccountFragment) fragment).isSaving())
            return false;
        else if (fragment instanceof PasswordFragment && ((PasswordFragment) fragment).isSubmitting())
            return false;
        return true;
    }
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // A null "url" means the reset flow. The tokens are copied into the fragment's own
        // arguments, and a missing "id" reads as 0.
        if (getBundle().getString("url") == null)
        {
            fragment = new PasswordResetFragment();
            Bundle args = new Bundle();
            args.putString("access_token", getBundle().getString("access_token"));
            args.putString("refresh_token", getBundle().getString("refresh_token"));
            args.putString("screenName", getBundle().getString("screenName"));
            args.putLong("id", getBundle().getLong("id"));
            fragment.setArguments(args);
        }
        else if (Uri.parse(getBundle().getString("url")).getLastPathSegment().equalsIgnoreCase("account"))
        {
            fragment = new AccountFragment();
        }
        else if (Uri.parse(getBundle().getString("url")).getLastPathSegment().equalsIgnoreCase("password"))
        {
            fragment = new PasswordFragment();
        }
        
        // The fragment is registered with ActivityDelegate before the commit, and replace swaps
        // out whatever already sits in the container.
        if (fragment != null)
        {
            ActivityDelegate.trackFragment(fragment);
            transaction.replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items other than developers go on to the fragment's menu.
        switch (item.getItemId())
        {
        // Handled and consumed here; every other id falls through to the base class.
        case R.id.developers:
        {
            startActivity(new Intent(getApplicationContext(), DeveloperActivity.class));
            return true;
        }
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        a_2.a().d();
    }
}
