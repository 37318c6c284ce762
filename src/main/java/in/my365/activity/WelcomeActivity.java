/*
 * Opening screen with register and login buttons. A button tap opens a URL, and handleAction
 * routes the "login" and "welcome/register" paths to their activities under request code 20 while
 * passing any other path to the base class. A result of 21 from either activity is passed up and
 * closes this screen.
 */
package in.my365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.my365.R;
import in.my365.util.AppConfig;
import in.my365.util.UrlParser;

public class WelcomeActivity extends MyActivity implements View.OnClickListener {
	
   public WelcomeActivity(){
	   // Layout, theme and back behavior are set as inherited fields before onCreate runs.
	   layoutId = R.layout.welcome;	
	   themeId = R.style.Theme_CustomLightTheme;
	   finishOnBack = false;
   }
	
    @Override
    protected final boolean allowBack() {
        // Back closes the screen and reports result -11 to the caller.
        setResult(-11);
        finish();
        return false;
    }
	 
	@Override
	public final boolean handleAction(UrlParser url){	
	  boolean handled = true;
	  Intent intent = null; 
	  switch(url.getSegmentCount()){   
	  case 1:
		  if(url.getSegment(0).equals("login")){
			  intent = new Intent(getApplicationContext(),LoginActivity.class);
			  intent.putExtra("url", url.toString()); 
			  startActivityForResult(intent, 20); 
		  }     
		  else
			  handled = super.handleRequest(url);
		  break;
	  case 2:
		  if(url.getSegment(0).equals("welcome") && url.getSegment(1).equals("register")){
			  intent = new Intent(getApplicationContext(),RegisterMethodActivity.class);	
			  intent.putExtra("url", url.toString()); 
			  startActivityForResult(intent, 20); 
		  }
		  else
			  handled = super.handleRequest(url);
		  break;
	  default:
		  handled = super.handleRequest(url);
	  }
	  return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
    	// Result 21 from login or registration is passed unchanged to whoever started this screen.
    	if( requestCode == 20 && resultCode == 21) 
    	{
    		setResult(21);
    		finish();	    			    		
    	}
    	super.onActivityResult(requestCode, resultCode, intent); 
    }	
	
  @Override
  public void onClick(View v) {
    // The clicked view is matched by comparing it with the views found by id.
    if(v==findViewById(R.id.b_register)) {
       openUrl(AppConfig.baseUrl+"welcome/register");
    } else if(v==findViewById(R.id.b_login)) {
    	openUrl(AppConfig.baseUrl + "login");
    }
  }
  
  @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      findViewById(R.id.b_register).setOnClickListener(this);
      findViewById(R.id.b_login).setOnClickListener(this);
    }
}
