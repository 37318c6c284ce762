/*
 * Preference-screen counterpart of MyActivity that implements the same MainScreen calls. Messages,
 * dialogs, loading indicators and SNS work go to its own ActivityDelegate, preferences come from
 * the shared application store, and API calls use the delegate's client. It has no web views, menu
 * or back-key handling, and subclasses supply the preference content.
 */
package in.my365.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import in.my365.My365Application;
import in.my365.R;
import in.my365.network.ApiClient;
import in.my365.c.MainScreen;
import in.my365.util.NoOpCallback;
import in.my365.util.SecurePrefs;

import java.io.File;

public class MyPreferenceActivity extends SherlockPreferenceActivity implements MainScreen 
{
    /**
     * Each preference screen gets its own delegate, created together with the activity object.
     */
    protected ActivityDelegate delegate = new ActivityDelegate( this );
    
    public int menuId = R.menu.main_menu ;
    
    public final void loadSnsSettings( NoOpCallback callback )
    {
        delegate.loadSnsSettings( callback );
    }
    
    /**
     * Shows the message through the delegate.
     */
    @Override
    public final void showMessage( String message )
    {
        delegate.showMessage( message );
    }
    
    public final void showDialog( String title, String actionText, String otherText, DialogInterface.OnClickListener actionListener, DialogInterface.OnClickListener otherListener )
    {
        delegate.showAlertDialog( title, actionText, otherText, actionListener, otherListener );
    }
    
    public final void connectSns( String sns )
    {
        delegate.connectSns( sns );
    }
    
    @Override
    public final void showLoading()
    {
        delegate.startLoading();
    }
    
    @Override
    public final void hideLoading()
    {
        delegate.stopLoading();
    }
    
    @Override
    public final SecurePrefs getPreferences()
    {
        return My365Application.prefStore;
    }
    
    @Override
    public final ApiClient getApiClient()
    {
        return delegate.api;
    }
    
    @Override
    public File getCacheDir()
    {
        return getApplicationContext().getCacheDir();
    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Unlike MyActivity, every result, cancelled ones included, reaches the delegate after the
        // superclass has seen it.
        delegate.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // The delegate is set up after the superclass, so subclasses that call super.onCreate
        // first can use it afterwards.
        delegate.onCreate();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The superclass pauses first and the delegate's loading display is dismissed after, the
        // reverse of MyActivity.
        delegate.dismissLoading();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        delegate.showLoadingIndicator();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Again the reverse of MyActivity: the delegate stops after the superclass.
        delegate.onStop();
    }
}
