/*
 * Login form that turns a Twitter user name and password into an OAuth access token for
 * SocialActivity. The submit button, Enter on the password field and the Done menu item all lead
 * to requestAccessToken. That method reads both fields and runs fetchAccessToken on a new thread.
 * On success it returns the token, secret, user id, screen name and follow choice with result code
 * 61. On failure it shows a message and the form stays open.
 */
package in.my365.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.common.PreferenceStore;

import in.my365.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterActivity extends MyActivity
  implements View.OnClickListener, View.OnKeyListener
{
  /**
   * Guards requestAccessToken so a second tap cannot start another login while one is running. The
   * worker thread clears it once the attempt ends, whether it worked or not.
   */
  boolean busy = false;
  /**
   * Toggled by the login_check view and sent back as the "follow" extra.
   */
  boolean followEnabled = false;

  public TwitterActivity()
  {
    layoutId = R.layout.activity_twitter;
    menuId = R.menu.activity_text;
    reloadOnResume = false;
  }
  
  private void requestAccessToken()
  {
    if (busy) {
      return;
    }
    busy = true;
    showLoading();
    final String username = ((EditText)findViewById(R.id.login_email_edit)).getText().toString();
    final String password = ((EditText)findViewById(R.id.login_password_edit)).getText().toString();

    new Thread(new Runnable() {
	@Override
	public final void run() {
		AccessToken accessToken = fetchAccessToken(username, password);
		busy = false;
		if (accessToken == null) {
			hideLoading();
			showMessage(getString(R.string.setting_twitter_failure));
			return;
		} else {
			Intent resultIntent = new Intent();
			// The numeric user id is sent as a string; SocialActivity parses it back with
			// Long.valueOf.
			resultIntent.putExtra("id", String.valueOf(accessToken.getUserId()));
			resultIntent.putExtra("screenName", accessToken.getScreenName());
			resultIntent.putExtra("oauthToken", accessToken.getToken());
			resultIntent.putExtra("oauthTokenSecret", accessToken.getTokenSecret());
			resultIntent.putExtra("follow", followEnabled);
			setResult(61, resultIntent);
			finish();
		}
	}
    }).start();
  }

  @Override
  public final void setActionBarTitle(String title) {
    // A null title leaves the action bar as it is.
    if (title == null) {
      return;
    }
    getSupportActionBar().setIcon(R.drawable.logo);
    getSupportActionBar().setTitle(title);
  }

  public void hideKeyboard(View view) {
    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  @Override
  public void onClick(View v) {
    if (v == findViewById(R.id.login_submit)) {
      submitForm(v);
    } else if (v == findViewById(R.id.login_check)) {
      // The background is picked from the old value before it flips: when the box is off, the on
      // background is shown and then followEnabled becomes true.
      findViewById(R.id.login_check).setBackgroundResource(
          this.followEnabled ? R.drawable.checkbox_off_background : R.drawable.checkbox_on_background);
      this.followEnabled = (!this.followEnabled);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setActionBarTitle(getString(R.string.menu_twitter));
    bindClickListener(findViewById(R.id.login_submit));
    bindClickListener(findViewById(R.id.login_check));

    ((EditText)findViewById(R.id.login_email_edit)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    ((EditText)findViewById(R.id.login_password_edit)).setOnKeyListener(this);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  private void submitForm(View view) {
    // hideKeyboard runs right after the thread starts, not after the login ends.
    requestAccessToken();
    hideKeyboard(view);
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event)
  {

    // Pressing Enter submits, and other keys fall through.
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
      submitForm(v);
      return true;
    }

    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_done:
      // Unlike submitForm, this path leaves the keyboard open.
      requestAccessToken();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // SplashActivity registers itself with PreferenceStore; this screen clears that registration
    // on every resume.
    PreferenceStore.getInstance().setActivity(null);
  }

  // xAuth: exchanges user name and password for an access token
  static AccessToken fetchAccessToken(String userName, String password) {
    // A new twitter4j client is built on each call, configured only with the consumer key and
    // secret.
    ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
    configurationBuilder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
    configurationBuilder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
    Configuration configuration = configurationBuilder.build();
    TwitterFactory twitterFactory = new TwitterFactory(configuration);
    Twitter twitter = twitterFactory.getInstance();    
    AccessToken accessToken = null;
    // Any failure yields null, which requestAccessToken reports as a login failure.
    try {
      accessToken = twitter.getOAuthAccessToken(userName, password);
    } catch (Exception e) {
      e.printStackTrace();
    } 
    return accessToken;
  }
}
