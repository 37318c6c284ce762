/*
 * First sign-up screen, offering registration through Twitter, Facebook or a plain form. Button
 * taps open router URLs, and handleAction acts on URLs by their segments: register starts
 * RegisterActivity directly, connect/twitter starts TwitterActivity, and connect/facebook runs the
 * Facebook authorize dialog and reads the user's profile. For the social paths, launchRegister may
 * first ask the server for a screen name suggestion before starting RegisterActivity with request
 * code 20. onActivityResult turns a returned Twitter login into a register launch, passes result
 * 21 up to its own caller, and keeps the buttons disabled unless the child was cancelled.
 */
package in.my365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.my365.My365Application;
import in.my365.R;
import in.my365.network.ApiCallback;
import in.my365.util.AppConfig;
import in.my365.util.FragmentRouter;
import in.my365.util.JsonUtil;
import in.my365.util.UrlParser;

import java.util.HashMap;

public class RegisterMethodActivity extends MyActivity implements View.OnClickListener {


    public RegisterMethodActivity() {
        layoutId = R.layout.activity_register_method;
        menuId = R.menu.register_method;
        reloadOnResume = false;
    }
    
    /**
     * With no name to suggest from, RegisterActivity starts at once; otherwise the server's
     * screen_name suggestion, based on the name and the birthday when given, is added as the
     * screenName extra.
     */
    final void launchRegister(final Intent intent, String screenName, String birthday) {
        if (screenName == null) {
            startActivityForResult(intent, 20);
        } else {
        	getApiClient().suggestScreenName(screenName, birthday, new ApiCallback()
            {
				@SuppressWarnings("unchecked")
				public void onResponse(HashMap response)
                {
                    super.onResponse(response);
                    HashMap suggestion = (HashMap)response.get("response");
                    intent.putExtra("screenName", (String)suggestion.get("screen_name"));
                }
				
				public void onError(Throwable e){}
                // The launch sits in onFinish rather than onResponse; onResponse only adds the
                // extra and onError ignores the failure.
                public void onFinish()
                {
                    startActivityForResult(intent, 20);
                }
            });
        }
    }

    /**
     * Enables or disables the register buttons.
     * 
     * @param enabled true to enable the buttons
     */
    private void setButtonsEnabled(boolean enabled) {
        findViewById(R.id.register_twitter).setEnabled(enabled);
        findViewById(R.id.register_facebook).setEnabled(enabled);
        findViewById(R.id.register_standard).setEnabled(enabled);
    }

    @Override
    protected final boolean allowBack() {
        // Back finishes this screen itself with result 22 and returns false.
        setResult(22);
        finish();        
        return false;
    }

    @Override
   	public final boolean handleAction(UrlParser url) {
        // handled starts true and takes whatever handleRequest returns for URLs not matched here.
        boolean handled = true;
        switch (url.getSegmentCount()) {
            case 1:
                // A single register segment opens the plain registration form.
                if (url.getSegment(0).equals("register")) {
                    Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                    intent.putExtra("url", url.toString());
                    startActivityForResult(intent, 20);
                } else {
                    handled = super.handleRequest(url);
                }
                break;
            case 3:
                // For three-segment URLs only the first two segments are checked.
                if (url.getSegment(0).equals("connect") && url.getSegment(1).equals("twitter")) {
                    startActivityForResult(new Intent(getApplicationContext(), TwitterActivity.class),
                            60);
                } else if (url.getSegment(0).equals("connect") && url.getSegment(1).equals("facebook")) { 
                	My365Application.getFacebook().authorize(RegisterMethodActivity.this, AppConfig.facebookPermissions, new com.facebook.android.Facebook.DialogListener() {
                		
                		/** Called when the Facebook login dialog completes. */
                		public void onComplete(Bundle values) {
                			// On a successful login the access token goes into a RegisterActivity
                			// intent, then the Graph me request supplies a name and birthday for
                			// the screen name suggestion.
                			final Intent intent = new Intent(RegisterMethodActivity.this, RegisterActivity.class);
                			intent.putExtra("url", FragmentRouter.getRegisterUrl());
                			intent.putExtra("facebookAccessToken", values.getString("access_token"));
                			com.facebook.android.AsyncFacebookRunner graphRunner = new com.facebook.android.AsyncFacebookRunner(My365Application.getFacebook());
                			graphRunner.request("me", new com.facebook.android.AsyncFacebookRunner.RequestListener() {
                              // This and the two similar callbacks below launch registration
                              // without a name or birthday.
                              public void a() {
                            	  launchRegister(intent, null, null);
                              }

                              public void onComplete(String response) {
                            	  HashMap data = JsonUtil.parseJsonMap(response);
                            	  String username = (String) data.get("username");
                            	  // The username field is used when present, otherwise the display
                            	  // name.
                            	  if (username == null) username = (String) data.get("name");
                            	  String birthday = (String) data.get("birthday");
                            	  launchRegister(intent, username, birthday);
                              }
                        
                              public void b() {
                            	  launchRegister(intent, null, null);
                              }
                        
                              public void c() {
                            	  launchRegister(intent, null, null);
                              }
                		    });                		
                		}
                		
                		// Facebook errors and a cancel are ignored.
                		public void onFacebookError(com.facebook.android.FacebookError error) {}
                		public void onError(com.facebook.android.DialogError dialogError) {}
                		public void onCancel(){}
                		
                	});
                } else {
                    handled = super.handleRequest(url);
                }
                break;
            default:
                handled = super.handleRequest(url);
        }
        return handled;
    }
    
   	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Buttons stay disabled after every result except RESULT_CANCELED, which re-enables them
        // below.
        setButtonsEnabled(false);
        switch (requestCode) {
        case 60:
        	// 61 marks a completed Twitter login; its extras carry the user id, the OAuth pair,
        	// the screen name and the follow choice.
        	if (resultCode == 61) { 
       			String id = data.getExtras().getString("id");
        		String oauthToken = data.getExtras().getString("oauthToken");
        		String oauthTokenSecret = data.getExtras().getString("oauthTokenSecret");
        		String screenName = data.getExtras().getString("screenName");
        		boolean follow = data.getExtras().getBoolean("follow");
        		// Both token and secret are needed, the same pair RegisterActivity checks before
        		// choosing Twitter.
        		if (oauthToken != null && oauthTokenSecret != null) {
        			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
        			intent.putExtra("url", FragmentRouter.getRegisterUrl());
        			intent.putExtra("id", id);
        			intent.putExtra("follow", follow);
        			intent.putExtra("twitterOauthToken", oauthToken);
        			intent.putExtra("twitterOauthTokenSecret", oauthTokenSecret);
        			launchRegister(intent, screenName, null);
        		}
        	}
        	break;
        case 20:
        	// 21 means RegisterActivity completed a registration, so this screen finishes with the
        	// same code.
        	if (resultCode == 21) {
        		setResult(21);
        		finish();
        	}
        	break;
        }
        if (resultCode == RESULT_CANCELED) setButtonsEnabled(true);
   		super.onActivityResult(requestCode, resultCode, data);
        // Every result also goes to the Facebook SDK so an authorize started in handleAction can
        // complete.
        My365Application.getFacebook().authorizeCallback(requestCode, resultCode, data);
   	}
    
    
   	public void onClick(View v) {
        if (v == findViewById(R.id.register_facebook)) {
            openUrl(FragmentRouter.getConnectUrl("facebook", "regsiter"));
        } else if (v == findViewById(R.id.register_twitter)) {
            openUrl(FragmentRouter.getConnectUrl("twitter", "regsiter"));
        } else if (v == findViewById(R.id.register_standard)) {
            openUrl(FragmentRouter.getRegisterUrl());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.register_twitter).setOnClickListener(this);
        findViewById(R.id.register_facebook).setOnClickListener(this);
        findViewById(R.id.register_standard).setOnClickListener(this);
        // Buttons start enabled and are disabled again by every result in onActivityResult except
        // a cancel.
        setButtonsEnabled(true);
    }

    
}
