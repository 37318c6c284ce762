/*
 * Lets the user link or unlink Facebook, Twitter and mixi sharing through three checkboxes. Every
 * change arrives in onPreferenceChange. Unchecking Facebook or Twitter calls the API disconnect
 * directly. Checking any box, or unchecking mixi, opens SocialActivity with request code 60 and
 * records the service in sns. When SocialActivity returns, onActivityResult undoes the box on a
 * failure result and then calls loadShareState, which refreshes all boxes from UserSession.
 * onCreate and onActivityResult disable the boxes before reloading, and the load callback enables
 * them again.
 */
package in.my365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import in.my365.R;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;
import in.my365.util.NoOpCallback;
import in.my365.util.UserSession;

import java.util.HashMap;

public class ShareActivity extends MyPreferenceActivity
  implements Preference.OnPreferenceChangeListener
{
  /**
   * Name of the service last sent to SocialActivity; onActivityResult reads it to know which
   * checkbox to roll back.
   */
  private String sns = "";
 
  /**
   * Checkbox states come from UserSession, not from the stored preference values. This is the only
   * place the boxes are re-enabled, so they stay locked until the loadSnsSettings callback runs.
   */
  final void loadShareState()
  {
	  loadSnsSettings(new NoOpCallback() {
		@Override
		public final void onResult(HashMap data) {
	      ((CheckBoxPreference)findPreference("pref_share_facebook")).setChecked(UserSession.getInstance().isFacebookConnected());
	      ((CheckBoxPreference)findPreference("pref_share_twitter")).setChecked(UserSession.getInstance().isTwitterConnected());
	      ((CheckBoxPreference)findPreference("pref_share_mixi")).setChecked(UserSession.getInstance().isMixiConnected());
	
	      findPreference("pref_share_facebook").setEnabled(true);
	      findPreference("pref_share_twitter").setEnabled(true);
	      findPreference("pref_share_mixi").setEnabled(true);
	    }
	  });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Locks all boxes for the reload that loadShareState starts below; this happens for every
    // result, success or not.
    findPreference("pref_share_facebook").setEnabled(false);
    findPreference("pref_share_twitter").setEnabled(false);
    findPreference("pref_share_mixi").setEnabled(false);
    // SocialActivity reported a failure: undo the checkbox change
    if ((requestCode == 60) && (resultCode == 62)) {
      showMessage(getString(R.string.social_not_connected));
      // Only the box named by sns is cleared. For example, a failed Twitter link unchecks
      // pref_share_twitter and leaves the other two as they are.
      if (sns.compareTo("facebook") == 0) {
        if (((CheckBoxPreference)findPreference("pref_share_facebook")).isChecked())
          ((CheckBoxPreference)findPreference("pref_share_facebook")).setChecked(false); 
      }
      else if (sns.compareTo("twitter") == 0) {
        if (((CheckBoxPreference)findPreference("pref_share_twitter")).isChecked())
          ((CheckBoxPreference)findPreference("pref_share_twitter")).setChecked(false); 
      }
      else if ((sns.compareTo("mixi") == 0) && 
        (((CheckBoxPreference)findPreference("pref_share_mixi")).isChecked())) {
        ((CheckBoxPreference)findPreference("pref_share_mixi")).setChecked(false);
      }
    }

    // Success results skip the rollback above but still reload, so the boxes reflect whatever
    // SocialActivity connected.
    loadShareState();

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.layout.config_share);

    Preference[] preferences = new Preference[3];
    preferences[0] = findPreference("pref_share_facebook");
    preferences[1] = findPreference("pref_share_twitter");
    preferences[2] = findPreference("pref_share_mixi");
    for (Preference preference : preferences) {
      preference.setOnPreferenceChangeListener(this);
    }

    // Kept disabled until the first loadShareState callback, so no change can be made against
    // values not yet loaded.
    preferences[0].setEnabled(false);
    preferences[1].setEnabled(false);
    preferences[2].setEnabled(false);

    loadShareState();
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    Intent intent = null;
    // Shared by both direct disconnects. On success it reloads the boxes from UserSession; on
    // error it only shows the message.
    ApiCallback callback = new ApiCallback() {
		@Override
		public final void onResponse(HashMap data) {
			if (ApiClient.hasError(data)) {
				showMessage(ApiClient.getErrorMessage(data));
			}
			else {
				loadShareState();
			}
		}
	};

    if (preference.getKey().equalsIgnoreCase("pref_share_twitter")) {
      // Returning true at once means the box shows unchecked while the disconnect request is still
      // running.
      if (!(Boolean)newValue) {
        ShareActivity.this.getApiClient().disconnectTwitter(callback);
        return true;
      }
      intent = new Intent(getApplicationContext(), SocialActivity.class);
      intent.putExtra("sns", "twitter");
      sns = "twitter";
    }
    else if (preference.getKey().equalsIgnoreCase("pref_share_facebook")) {
      if (!(Boolean)newValue) {
        ShareActivity.this.getApiClient().disconnectFacebook(callback);
        return true;
      }

      intent = new Intent(getApplicationContext(), SocialActivity.class);
      intent.putExtra("sns", "facebook");
      sns = "facebook";
    }
    else if (preference.getKey().equalsIgnoreCase("pref_share_mixi")) {
      // mixi has no direct disconnect here. Both directions go through SocialActivity, which reads
      // the "disconnect" extra to choose the mixi call.
      intent = new Intent(getApplicationContext(), SocialActivity.class);
      intent.putExtra("sns", "mixi");
      sns = "mixi";
      if (!(Boolean)newValue) {
        intent.putExtra("disconnect", true);
        startActivityForResult(intent, 60);
        return true;
      }
    }

    // Reached only for a key other than the three above; returning false keeps the checkbox
    // unchanged.
    if (intent == null)
      return false;

    startActivityForResult(intent, 60);
    
    return true;
  }
}
