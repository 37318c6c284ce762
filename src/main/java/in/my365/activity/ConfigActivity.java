/*
 * Runs the settings screen from the R.xml.config preferences, with each listed preference routed
 * through onPreferenceClick. Most entries open a sub-screen with startActivityForResult under
 * request code 10, and onActivityResult closes this screen when any of them returns RESULT_OK.
 * Logout either calls the API client directly or, when the session has an empty mail address,
 * first shows a dialog that offers the account page. A developer menu item is added only when the
 * device's Wi-Fi MAC address matches one listed in AppConfig.
 */
package in.my365.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import in.my365.R;
import in.my365.util.AppConfig;
import in.my365.util.UserSession;

public class ConfigActivity extends MyPreferenceActivity implements DialogInterface.OnClickListener,
        Preference.OnPreferenceClickListener {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Request 10 is the code used for every sub-screen started from onPreferenceClick and from
        // the logout dialog. A RESULT_OK from any of them closes this screen. Other codes and
        // results are ignored.
        switch (requestCode) {
          case 10:
            if (resultCode == RESULT_OK) finish();
            break;
          default:
        }
    }

    // ---------------------------------------------------------
    // ダイアログボタンクリック時の処理
    // ---------------------------------------------------------
    public void onClick(DialogInterface dialog, int which) {
        // 次の画面へ遷移
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The positive button opens the account page under request code 0, which
            // onActivityResult does not act on.
            Intent intent = new Intent(this, AccountActivity.class);
            intent.putExtra("url", AppConfig.baseUrl + "config/account");
            this.startActivityForResult(intent, 0);
        }
        // dialogのキャンセル
        else {
            // Any button other than positive logs out.
            getApiClient().logout();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.config);

        // Each key must exist in R.xml.config. The listed keys are exactly those that
        // onPreferenceClick compares against.
        Preference[] items = new Preference[] {
            (PreferenceScreen)findPreference("pref_config_search"),
            findPreference("pref_config_account"),
            (PreferenceScreen)findPreference("pref_config_password"),
            (PreferenceScreen)findPreference("pref_config_icon"),
            (PreferenceScreen)findPreference("pref_config_share"),
            (PreferenceScreen)findPreference("pref_config_notification"),
            (PreferenceScreen)findPreference("pref_config_camera"),
            (PreferenceScreen)findPreference("pref_config_terms"),
            (PreferenceScreen)findPreference("pref_config_privacypolicy"),
            (PreferenceScreen)findPreference("pref_config_help"),
            (PreferenceScreen)findPreference("pref_config_inquiry"),
            (PreferenceScreen)findPreference("pref_config_logout")
        };
        // Every preference shares this activity as its click handler, so the key alone decides the
        // action.
        for (Preference item : items) {
            item.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // The menu is rebuilt from scratch on each call, so the developer item is never added
        // twice.
        menu.clear();
        
        // add an option menu for development
        
        WifiManager manager = (WifiManager)getSystemService(WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        // Compared case-insensitively with each configured address. A null address matches none,
        // since equalsIgnoreCase(null) is false.
        String macAddress = info.getMacAddress();
        
        boolean developer = false;
        for (String mac : AppConfig.macAddresses) {
            if (mac.equalsIgnoreCase(macAddress)) {
                developer = true;
                break;
            }
        }
        
        // Only a matching device gets the entry handled by onOptionsItemSelected.
        if (developer) {
            menu.add(Menu.NONE, R.id.developer, Menu.NONE, R.string.option_menu_developer);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The developer screen is started without a result code, so closing it does not trigger
        // onActivityResult's request 10 handling.
        switch (item.getItemId()){
        case R.id.developer:
            Intent intent = new Intent(this, DeveloperActivity.class);
            startActivity(intent);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------
    // 設定画面のクリック時の処理
    // ---------------------------------------------------------
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = null;

        // Keys are matched case-insensitively in a fixed chain. A key that matches no branch
        // leaves intent null, and the method returns false.
        if (preference.getKey().equalsIgnoreCase("pref_config_search")) {
            intent = new Intent(this, SearchFriendActivity.class);
            intent.putExtra("url", AppConfig.baseUrl + "config/search");
        }

        else if (preference.getKey().equalsIgnoreCase("pref_config_account")) {
            intent = new Intent(this, AccountActivity.class);
            // Account and password pass a bare page name as "url", while the other web pages pass
            // AppConfig.baseUrl plus a path.
            intent.putExtra("url", "account");
        }

        else if (preference.getKey().equalsIgnoreCase("pref_config_password")) {
            intent = new Intent(this, AccountActivity.class);
            intent.putExtra("url", "password");
        }

        else if (preference.getKey().equalsIgnoreCase("pref_config_icon")) {
            intent = new Intent(this, ProfileImageActivity.class);
        }

        else if (preference.getKey().equalsIgnoreCase("pref_config_share")) {
            intent = new Intent(this, ShareActivity.class);
            intent.putExtra("url", AppConfig.baseUrl + "config/share");
        }

        else if (preference.getKey().equalsIgnoreCase("pref_config_notification")) {
            intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("url", AppConfig.baseUrl + "config/notification");
        }

        else if (preference.getKey().equalsIgnoreCase("pref_config_camera")) {
            intent = new Intent(this, CameraConfigActivity.class);
        }

        else if (preference.getKey().equalsIgnoreCase("pref_config_terms")) {
            intent = new Intent(this, PageActivity.class);
            intent.putExtra("url", AppConfig.baseUrl + "terms");
        }

        else if (preference.getKey().equalsIgnoreCase("pref_config_privacypolicy")) {
            intent = new Intent(this, PageActivity.class);
            intent.putExtra("url", AppConfig.baseUrl + "privacypolicy");
        }
        
        else if (preference.getKey().equalsIgnoreCase("pref_config_help")) {
            intent = new Intent(this, PageActivity.class);
            intent.putExtra("url",AppConfig.baseUrl + "help");
            // Only the help page is flagged with externalUrl.
            intent.putExtra("externalUrl", true);
        }

        else if (preference.getKey().equalsIgnoreCase("pref_config_inquiry")) {
            intent = new Intent(this, PageActivity.class);
            intent.putExtra("url",AppConfig.baseUrl + "inquiry");
        }

        else if (preference.getKey().equalsIgnoreCase("pref_config_logout")) {
            // With an empty mail address, logout first offers to open the account page. The
            // dialog's other choice, and the normal path, log out.
            if (UserSession.getInstance().getEmail().equalsIgnoreCase("")) {
                showDialog(getString(R.string.alert_config_dialog_title),
                        getString(R.string.alert_config_dialog_message),
                        getString(R.string.alert_config_dialog_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                Intent intent = new Intent(ConfigActivity.this, AccountActivity.class);
                                intent.putExtra("url", "account");
                                // Uses request 10, so a RESULT_OK from the account page also
                                // closes the settings screen through onActivityResult.
                                startActivityForResult(intent, 10);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                getApiClient().logout();
                            }
                        }
                        );
            }
            else {
                getApiClient().logout();
            }
        }
        
        // Logout never sets an intent, so that branch returns false; every screen opened here
        // shares request code 10.
        if (intent != null) {
          startActivityForResult(intent, 10);
          return true;
        } else {
          return false;
        }

        
    }

}
