/*
 * Shows the camera settings from R.layout.config_camera. It mirrors the "pref_camera_change"
 * checkbox into My365Application.prefStore, the store CameraActivity.onCreate reads to open the
 * gallery straight away.
 */
package in.my365.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import in.my365.My365Application;
import in.my365.R;

public class CameraConfigActivity extends MyPreferenceActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.config_camera);
        Preference preference = findPreference("pref_camera_change");
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue)
            {
                CheckBoxPreference pref = (CheckBoxPreference) findPreference("pref_camera_change");
                pref.setChecked((Boolean) newValue);
                // Returning true lets the preference framework keep the new value as well.
                My365Application.prefStore.putBoolean("pref_camera_change", (Boolean) newValue);
                return true;
            }
        });
    }
}
