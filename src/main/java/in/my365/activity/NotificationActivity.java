/*
 * Screen of six notification checkboxes kept in step with the server. onCreate inflates them,
 * registers this activity as change listener on each, then requests the current settings, and the
 * response sets the boxes. Returning from another activity requests them again. Each user change
 * sends only that setting under its server field name.
 */
package in.my365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import in.my365.R;
import in.my365.network.ApiCallback;

import java.util.HashMap;

public class NotificationActivity extends MyPreferenceActivity implements Preference.OnPreferenceChangeListener
{
    /**
     * Last values received from the server, used only to set the checkboxes in loadSettings.
     */
    boolean likeEnabled;
    boolean commentMyDiaryEnabled;
    boolean popularEnabled;
    boolean followEnabled;
    boolean requestEnabled;
    boolean commentEveryoneEnabled;
    
    @SuppressWarnings ("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        
        this.addPreferencesFromResource( R.layout.config_notification );
        
        // Each key must exist in the preference resource, since the loop below calls into every
        // entry without a null check.
        Preference[] prefs = new Preference[] {
            this.findPreference( "pref_notice_like" ),
            this.findPreference( "pref_notice_comment_me" ),
            this.findPreference( "pref_notice_popular" ),
            this.findPreference( "pref_notice_follow" ),
            this.findPreference( "pref_notice_request" ),
            this.findPreference( "pref_notice_comment_all" )
        };
        
        for ( Preference pref: prefs )
        {
            pref.setOnPreferenceChangeListener( this );
        }
        
        loadSettings();
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Settings are reloaded for any result code before the result passes to
        // MyPreferenceActivity and its delegate.
        loadSettings();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        // Maps the preference key, ignoring case, to the server field, so pref_notice_comment_all
        // becomes comment_everyone_diary. A key not listed leaves the map empty, and nothing is
        // sent.
        if ( preference.getKey().equalsIgnoreCase("pref_notice_like") ) {
            params.put("like", newValue);
        } else if ( preference.getKey().equalsIgnoreCase("pref_notice_comment_me") ) {
            params.put("comment_my_diary", newValue);                
        } else if ( preference.getKey().equalsIgnoreCase("pref_notice_popular") ) {
            params.put("popular", newValue);
        } else if ( preference.getKey().equalsIgnoreCase("pref_notice_follow") ) {
            params.put("follow", newValue);
        } else if ( preference.getKey().equalsIgnoreCase("pref_notice_request") ) {
            params.put("request", newValue);
        } else if ( preference.getKey().equalsIgnoreCase("pref_notice_comment_all") ) {
            params.put("comment_everyone_diary", newValue);
        }
        
        if ( params.size() > 0 )
        {            
            // Each request carries a single field, and the response is not acted on here.
            getApiClient().updateNotificationSettings( params, new ApiCallback() );
            params.clear();
        }
        
        // Always true, so the checkbox keeps the new value whatever the server answers.
        return true;
    }
    
    private void loadSettings()
    {
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onResponse(HashMap map)
            {
                // An error response is only shown as a message, and the checkboxes keep their
                // current state.
                if ( getApiClient().hasError( map ) )
                {
                    showMessage( getApiClient().getErrorMessage( map ) );
                }
                else
                {
                    HashMap<String, Object> mapData = (HashMap<String, Object>) getApiClient().getResponse( map );
                    
                    // Each field is cast to Boolean and unboxed, so the response must hold all six
                    // keys with boolean values.
                    likeEnabled = (Boolean) mapData.get( "like" );
                    commentMyDiaryEnabled = (Boolean) mapData.get( "comment_my_diary" );
                    popularEnabled = (Boolean) mapData.get( "popular" );
                    followEnabled = (Boolean) mapData.get( "follow" );
                    requestEnabled = (Boolean) mapData.get( "request" );
                    commentEveryoneEnabled = (Boolean) mapData.get( "comment_everyone_diary" );
                    
                    ((CheckBoxPreference)findPreference( "pref_notice_like" )).setChecked( likeEnabled );
                    ((CheckBoxPreference)findPreference( "pref_notice_comment_me" )).setChecked( commentMyDiaryEnabled );
                    ((CheckBoxPreference)findPreference( "pref_notice_popular" )).setChecked( popularEnabled );
                    ((CheckBoxPreference)findPreference( "pref_notice_follow" )).setChecked( followEnabled );
                    ((CheckBoxPreference)findPreference( "pref_notice_request" )).setChecked( requestEnabled );
                    ((CheckBoxPreference)findPreference( "pref_notice_comment_all" )).setChecked( commentEveryoneEnabled );
                }
            }
        };
        // The request completes later, and the checkboxes are set from the callback. setChecked
        // does not call onPreferenceChange, so loading sends nothing back to the server.
        getApiClient().getNotificationSettings(callback);
    }
}
