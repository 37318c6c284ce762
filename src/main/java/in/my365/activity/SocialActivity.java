/*
 * Runs the link or unlink flow for the one service named in the "sns" extra and reports back
 * through its result code. onStart starts the flow once: Twitter goes through TwitterActivity,
 * while Facebook and mixi go through their SDK dialogs. A route ends either in a server call with
 * connectCallback, which finishes with 61 on success, or in finishFailed, which finishes with 62.
 * The SDK error and cancel callbacks all lead to finishFailed.
 */
package in.my365.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.DialogError;

import in.my365.My365Application;
import in.my365.network.ApiCallback;
import in.my365.network.ApiHelper;
import in.my365.util.AppConfig;

import java.util.HashMap;

public class SocialActivity extends MyActivity
  implements com.facebook.android.Facebook.DialogListener, jp.mixi.android.sdk.CallbackListener {
  private String sns = null;
  /**
   * onStart runs again when the Twitter screen or an SDK dialog returns; this flag keeps the flow
   * from starting a second time.
   */
  private boolean connectStarted = false;
  private int mixiScope = 3;

  // Result 62 tells the caller that connecting failed
  final void finishFailed()
  {
    setResult(62);
    finish();
  }

  @Override
  public final void onError(DialogError facebookError)
  {
    facebookError.printStackTrace();
    finishFailed();
  }

  @Override
  public final void onFacebookError(com.facebook.android.FacebookError facebookError) {
    facebookError.printStackTrace();
    finishFailed();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode) {
      case 60:
      // 61 is the result TwitterActivity sets after it gets a token, with the id, tokens and
      // screen name as extras.
      if (resultCode == 61) {
        String twitterId = data.getExtras().getString("id");
        String oauthToken = data.getExtras().getString("oauthToken");
        String oauthTokenSecret = data.getExtras().getString("oauthTokenSecret");
        String screenName = data.getExtras().getString("screenName");
        
        if ((oauthToken == null) || (oauthTokenSecret == null)) {
          finishFailed(); return;
        }
        getApiClient().connectTwitter(Long.valueOf(twitterId).longValue(), oauthToken, oauthTokenSecret, false, connectCallback);

        break;
      }
      // Any other result from the Twitter screen, such as Back without logging in, ends as a
      // failure.
      finishFailed();
    }

	  super.onActivityResult(requestCode, resultCode, data);

    // The result is also handed to the Facebook or mixi SDK so it can finish its own authorization
    // flow.
    if (sns.equals("facebook"))
      My365Application.getFacebook().authorizeCallback(requestCode, resultCode, data);
    else if (sns.equals("mixi"))
      My365Application.getMixi().authorizeCallback(requestCode, resultCode, data);
  }

  /**
   * Used by every connect and disconnect call here. The API reply decides between 61 and 62, and a
   * thrown error counts as a failure.
   */
  private ApiCallback connectCallback = new ApiCallback() {
	@Override
	public final void onResponse(HashMap data) {
		if (ApiHelper.isError(data)) {
			finishFailed();
		}
		else {
			setResult(61);
			finish();
		}
	}
	
	@Override
	public final void onError(Throwable error) {
		finishFailed();
	}
};
	

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sns = getBundle().getString("sns");
    if (sns == null)
      finishFailed();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    if (sns.equalsIgnoreCase("mixi"))
    {
      My365Application.getMixi().b(this);
    }
  }

  /**
   * Both SDK listeners end here, so the branch is chosen by sns. Facebook needs an access token.
   * mixi needs both an access token and a refresh token, unless the "disconnect" extra asks for an
   * unlink, which ignores the values.
   */
  @Override
  public final void onComplete(Bundle values)
  {
    if (sns.equals("facebook")) {
      String accessToken = values.getString("access_token");
      if (accessToken == null) {
        finishFailed(); return;
      }

      getApiClient().connectFacebook(accessToken, connectCallback);
    }
    else {
      if (!sns.equals("mixi"))
        return;
      boolean disconnect = getBundle().getBoolean("disconnect");
      if (disconnect) {
    	  getApiClient().disconnectMixi(connectCallback); return;
      }

      String accessToken = values.getString("access_token");
      String refreshToken = values.getString("refresh_token");
      
	if ((accessToken == null) || (refreshToken == null)) {
          finishFailed(); return;
	}
	getApiClient().connectMixi(accessToken, refreshToken, connectCallback);
    }
  }

  @Override
  public final void a(jp.mixi.android.sdk.ErrorInfo mixiError)
  {
    finishFailed();
  }

  @Override
  public final void onCancel() {
    finishFailed();
  }

  @Override
  public final void b(jp.mixi.android.sdk.ErrorInfo mixiError) {
    finishFailed();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (connectStarted) return;

    if (sns.equals("twitter"))
      startActivityForResult(new Intent(getApplicationContext(), TwitterActivity.class), 60);
    else if (sns.equals("facebook"))
      My365Application.getFacebook().authorize(this, AppConfig.facebookPermissions, this);
    else if (sns.equals("mixi")) {
      boolean disconnect = getBundle().getBoolean("disconnect");
      if (disconnect)
        My365Application.getMixi().a(this, mixiScope, this);
      else
        My365Application.getMixi().authorize(this, AppConfig.mixiPermissions, this);
    }
    else {
      finishFailed();
    }
    // Set even after finishFailed, so a failed start is not retried when onStart runs again.
    connectStarted = true;
  }
}
