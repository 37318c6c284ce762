/*
 * Second step of sign-up: collects a username and password, registers the account and then leads
 * the new user to a list of suggested users. Launch extras may carry Facebook or Twitter
 * credentials, which onCreate uses to set socialProvider and prefill the username. After a
 * successful register call, a set socialProvider starts a chain of API calls (connect, import
 * thumbnail, import profile text, follow friends) where each failure, and the end of the chain,
 * falls through to showStarUsers. The registering flag blocks repeat submits, refuses the back key
 * and swaps the options menu; the followAll menu item finishes the activity with result 21.
 */
package in.my365.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;

import in.my365.My365Application;
import in.my365.R;
import in.my365.d.ApiException;
import in.my365.d.User;
import in.my365.d.ResultCallback;
import in.my365.d.FriendListCache;
import in.my365.d.UserDao;
import in.my365.fragment.StarUserFragment;
import in.my365.network.ApiCallback;
import in.my365.network.ApiHelper;
import in.my365.util.AppConfig;

import java.util.HashMap;
import java.util.List;

public class RegisterActivity extends LoginActivity implements View.OnClickListener {
    
    /**
     * True from the moment a register request is sent; reset only on a failed register or when a
     * followAll follow completes. While true, the login menu is used and back is refused.
     */
    boolean registering = false;
    /**
     * Either facebook or twitter when onCreate found matching credentials, otherwise null; read by
     * every step of the import chain.
     */
    String socialProvider = null;
    private String twitterUserId = null;
    private String facebookToken = null;
    private String twitterToken = null;

    private String twitterTokenSecret = null;

    public RegisterActivity() {
        layoutId = R.layout.activity_register;
        menuId = R.menu.register;
        reloadOnResume = false;
    }

    @Override
    public final int getMenuId() {
        // showStarUsers calls invalidateOptionsMenu while registering is still true, so that
        // screen gets R.menu.login.
        return registering ? R.menu.login : R.menu.register;
    }

    @Override
    protected final boolean allowBack() {
        // Back is refused during a request and also after a successful registration, since
        // registering stays true then.
        return registering ? false : true;
    }

    /**
     * Shared end point of registration: after the tutorial flags and SNS settings, the main
     * container is swapped for a StarUserFragment with choice set to true.
     */
    public final void showStarUsers() {
        hideLoading();
              
        /** activate tutorial */
        My365Application.prefStore.putBoolean("tutorial", true);
        
        /** reset tutorial state for calendar */
        My365Application.prefStore.putBoolean("tutorial_calendar", false); 
        loadSnsSettings(null);
                
        Fragment starView = new StarUserFragment();
        Bundle args = new Bundle();
        args.putBoolean("choice", true);
        starView.setArguments(args);
        
        // Inflate Central Container
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, starView).commit();
        
        invalidateOptionsMenu();
        
        setActionBarTitle(getString(R.string.title_activity_starview));

    }

    /**
     * Runs after login when a social provider was detected. The chain is connect, set thumbnail,
     * copy the profile description, follow all friends; any error jumps straight to
     * showStarUsers.
     */
    public final void finishRegistration() {
    	// The connect reply is checked with ApiHelper.isError, and a thrown error is handled the
    	// same way as an error reply.
    	ApiCallback callback = new ApiCallback()
        {
			public void onError(Throwable e) {
				showStarUsers();
			}
			public void onResponse(HashMap response)
            {
                if (ApiHelper.isError(response))
                    showStarUsers();
                else
                    importProviderThumbnail();
            }

        };
        
        // register calls this only when socialProvider is non-null; a value other than facebook or
        // twitter skips the chain.
        if(socialProvider.equals("facebook"))
        	getApiClient().connectFacebook(facebookToken, callback);
        else if(socialProvider.equals("twitter")) {
            // twitterUserId must parse as a decimal integer; "follow" comes from the launch bundle.
            getApiClient().connectTwitter(Long.valueOf(twitterUserId).longValue(), twitterToken, twitterTokenSecret, getBundle().getBoolean("follow"), callback);
        }
        else
            showStarUsers();
    }

    /**
     * Hides the soft keyboard using the window token of the given view; flag 0 adds no extra
     * conditions.
     */
    @Override
    public void hideKeyboard(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                v.getWindowToken(), 0);
    }

    /**
     * Asks the server to set the thumbnail from socialProvider; success continues with
     * importProviderProfile, anything else ends at showStarUsers.
     */
    public final void importProviderThumbnail() {
        if(socialProvider == null) showStarUsers();
        getApiClient().setThumbnailFrom(socialProvider, new ApiCallback()
        {
            public void onError(Throwable e) {
                showStarUsers();
            }

            public void onResponse(HashMap response) {
                if (ApiHelper.isError(response))
                    showStarUsers();
                else
                    importProviderProfile();
            }
        });   
    }
    
    public final void importProviderProfile() {
        if(socialProvider == null) showStarUsers();
        
        // Reads the provider's profile and copies its description into this user's profile, in
        // AppConfig.language, before following friends.
        getApiClient().getSocialProfile(socialProvider, new ApiCallback()
        {
            public void onError(Throwable e) {
                showStarUsers();
            }

            @SuppressWarnings("unchecked")
            public void onResponse(HashMap response)
            {
                if (ApiHelper.isError(response)) {
                    showStarUsers();
                } else {
                    String description = "";
                    // The description sits in the nested map under the response key.
                    description = (String)((HashMap<String, Object>) response.get("response")).get("description");
                    // Longer text is cut to exactly 160 characters: a 200-character description
                    // keeps its first 156 characters plus the 4 characters of " ...", giving 160.
                    if(description.length() > 160)
                        description = new StringBuilder(String.valueOf(description.substring(0, 156))).append(" ...").toString();
                    getApiClient().updateProfile(description, AppConfig.language, new ApiCallback()
                    {
                        public void onError(Throwable e){
                            showStarUsers();
                        }

                        public void onResponse(HashMap response)
                        {
                            if (ApiHelper.isError(response))
                                showStarUsers();
                            else
                                followProviderFriends();
                        }
                    });
                }
            }
        });      
        
    }
    
    /**
     * Last step of the chain: the follow reply is not inspected, and both a reply and an error
     * lead to showStarUsers.
     */
    public final void followProviderFriends() {
        if(socialProvider == null) showStarUsers();
        
        getApiClient().followAllFriends(socialProvider, new ApiCallback()
        {
            public void onError(Throwable e){
                showStarUsers();
            }

            public void onResponse(HashMap response)
            {
                showStarUsers();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onCreate forces the keyboard visible; it is switched to hidden here before LoginActivity
        // handles the returned result.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the submit button; anything else goes to
        // LoginActivity's handler.
        if (v == findViewById(R.id.register_submit)) {
            register(v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All credentials come from the launch bundle; extras that are absent leave the fields
        // null.
        twitterUserId = getBundle().getString("id");
        facebookToken = getBundle().getString("facebookAccessToken");
        twitterToken = getBundle().getString("twitterOauthToken");
        twitterTokenSecret = getBundle().getString("twitterOauthTokenSecret");
        int textId = 0;
        // A Facebook token wins; Twitter needs both token and secret. With neither, socialProvider
        // stays null and a successful login goes straight to showStarUsers.
        if (facebookToken != null) {
            socialProvider = "facebook";
            textId = R.string.register_autofilled_facebook;
        } else if (twitterToken != null && twitterTokenSecret != null) {
            socialProvider = "twitter";
            textId = R.string.register_autofilled;
        }
        if (textId > 0) showMessage(getString(textId));
        EditText username = (EditText) findViewById(R.id.register_username);
        username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The username is prefilled from the screenName extra, which RegisterMethodActivity fills
        // with a server suggestion when it has one.
        username.setText(getBundle().getString("screenName"));
        EditText passwordView = (EditText) findViewById(R.id.register_password);
        // Enter in the password field reaches onKey and submits.
        passwordView.setOnKeyListener(this);
        
        if (socialProvider != null) passwordView.requestFocus();
        // The keyboard is forced visible on entry; onActivityResult switches it back to hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the key-down of Enter submits, so the matching key-up does not send a second
        // request; other keys are left to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            register(v);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
        switch (item.getItemId()) {
            // Both register items act as a tap on the submit button.
            case R.id.menu_register:
            case R.id.standard_register:
                onClick(findViewById(R.id.register_submit));
                break;
            case R.id.followAll:
                // Selected ids from FriendListCache, each stored as an Integer; with none selected
                // nothing happens.
                final List list = FriendListCache.getInstance().getSelectedIds();                     
                if (list.size() > 0) {
                    for (int i = 0; i < list.size() ; i++) {                       
                        // Each completed follow clears the list and finishes with result 21, which
                        // RegisterMethodActivity passes on as a finished registration.
                        UserDao.getInstance().follow(((Integer) list.get(i)).intValue() , new ResultCallback() {
                            @Override
                            public final void onComplete() {
                                list.clear();
                                setResult(21);
                                finish();
                                registering = false;
                            }
                        });
                    }
                }
                break;
        }
        // Every item is reported as handled, including ones this switch does not match.
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        com.c.a_2.a().a((Activity) null);
    }
    
    /**
     * Submits username and password through UserDao.login. The keyboard is hidden even when a
     * request is already running.
     */
    public void register(View view) {
        // A second submit while a request is running sends nothing.
        if (!registering) {
            registering = true;
            String username = ((EditText) findViewById(R.id.register_username)).getText().toString();
            String password = ((EditText) findViewById(R.id.register_password)).getText().toString();
            UserDao.getInstance().register(username, password, new ResultCallback() {
                @Override
                public final void onSuccess(Object user) {
                    super.onSuccess((User) user);
                    // Without a provider the user goes straight to the star users; otherwise the
                    // import chain runs first.
                    if (socialProvider == null) showStarUsers();
                    else finishRegistration();
                }

                @Override
                public final void onError(Throwable e) {
                    super.onError(e);
                    // Only an ApiException carries a server message to show; other errors leave
                    // the screen silent.
                    if (e instanceof ApiException) showMessage(((ApiException) e).getErrorMessage());
                    // Clearing the flag lets the user correct the input and submit again.
                    registering = false;
                }
            });
        }
        hideKeyboard(view);        
    }
    
    
    
}
