/*
 * Startup screen that prepares the shared stores, starts ReferrerSender and the CARAck service,
 * and then hands off to MainActivity. An http or https link opened while an app screen is current
 * goes straight to the main screen. After the first run, marked by the "Launched" preference, a
 * background thread waits for the application's setup flag and then opens the main screen. On the
 * first run the screen plays a video and shows five tips, one every 4000 ms, before moving on. The
 * MainScreen methods forward to the delegate or the application.
 */
package in.my365.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.VideoView;

import com.valdadex.ReferrerSender;
import com.common.PreferenceStore;

import in.my365.My365Application;
import in.my365.R;
import in.my365.network.ApiClient;
import in.my365.c.MainScreen;
import in.my365.util.BitmapRecycler;
import in.my365.util.ImageCache;
import in.my365.util.SecurePrefs;

import jp.co.CAReward_Ack.CARAck;

public class SplashActivity extends Activity
    implements View.OnClickListener, MainScreen
{
	/**
	 * The MainScreen methods below all go to the delegate or the application.
	 */
	protected ActivityDelegate delegate = new ActivityDelegate(this);

	@Override
	public final void showMessage(String text) {
		delegate.showMessage(text);
	}
	
	@Override
	public final void showLoading() {
		delegate.startLoading();
	}

	@Override
	public final void hideLoading() {
		delegate.stopLoading();
	}

	@Override
	public final SecurePrefs getPreferences() {
		return My365Application.prefStore;
	}

	@Override
	public final ApiClient getApiClient() {
		return delegate.api;
	}
	private Animation animation = null;
  TextView subtitleView = null;
  /**
   * Milliseconds between tips. With tipCount 5, the first-run splash lasts about 20 s unless it is
   * skipped.
   */
  private final int tipInterval = 4000;
  private final int tipCount = 5;
  String[] tips = new String[tipCount];
  /**
   * Set by launchMain and onDestroy; it stops the tip timer from posting again.
   */
  boolean navigating = false;
  private int tipIndex = 0;

  final void showNextTip()
  {
    // Trace: onCreate shows tips[0], then the timer calls this at 4, 8, 12 and 16 s for tips 1 to
    // 4. The call at 20 s finds tipIndex 5 and launches.
    if (tipIndex >= tipCount) {
      markLaunched();
      launchMain(null);
    } else {
      subtitleView.setText(tips[(this.tipIndex++)]);
      subtitleView.startAnimation(this.animation);
    }
  }

  private void launchMain(Uri uri) {
    navigating = true;

    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    if ((uri != null) && (uri.toString() != null)) {
      // The link and request code are stored in the shared pendingBundle, not as extras on this
      // intent.
      My365Application.pendingBundle.putString("openUrl", uri.toString());
    }
    if (getIntent().getExtras() != null) {
      // getInt yields 0 when the launching extras lack "requestCode".
      My365Application.pendingBundle.putInt("requestCode", getIntent().getExtras().getInt("requestCode"));
    }
    startActivity(intent);

    // Removes the splash from the back stack, so Back from the main screen does not return here.
    finish();
  }

  @Override
public void onClick(View v) {
    // Skipping also counts as a completed first run, so later starts take the fast path.
    markLaunched();
    launchMain(null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	    PreferenceStore.getInstance().initialize();
	    PreferenceStore.getInstance().setActivity(this);
	    
	    // Runs before any early return below, so every start, including a link handoff, starts
	    // these.
	    new ReferrerSender(this).start();
	    Uri uri = null;	    
    
		Intent carAckIntent = new Intent(getApplicationContext(), CARAck.class);
		carAckIntent.putExtra("appkey", getResources().getText(R.string.car_ack_app_key));
		carAckIntent.putExtra("cid", getResources().getText(R.string.car_ack_cid));
		carAckIntent.putExtra("pid", getResources().getText(R.string.car_ack_pid));
		carAckIntent.putExtra("mcwait", getResources().getBoolean(R.bool.car_ack_mcwait));
		carAckIntent.putExtra("nor", getResources().getInteger(R.integer.car_ack_nor));
		carAckIntent.putExtra("tks", getResources().getBoolean(R.bool.car_ack_tks));
		carAckIntent.putExtra("cpi", getResources().getText(R.string.car_ack_cpi));		
	    startService(carAckIntent);
	    
    String action = getIntent().getAction();

    if ((action != null) && (action.equals(Intent.ACTION_VIEW))) {
      uri = getIntent().getData();

      // only web links are forwarded to the main screen
      if ((uri != null) && ((uri.getScheme().equalsIgnoreCase("http")) || (uri.getScheme().equalsIgnoreCase("https")))) {
      } else {
        uri = null;
      }

    }

    Activity activity = My365Application.getCurrentActivity();
    // The link case does not register this screen as current and shows no layout; it only forwards
    // the link.
    if ((uri != null) && (activity != null) && ((activity instanceof MyActivity))) {
      launchMain(uri);
      return;
    }

    My365Application.setCurrentActivity(this);
    
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.splash);

    ImageCache.loadDiskNames();
    
    if (My365Application.prefStore.getBoolean("Launched", false)) {
      findViewById(R.id.splash_logo_container).setVisibility(View.GONE);
      final Uri launchUri = uri;
      new Thread(new Runnable() {
		@Override
		public final void run() {
			// busy-waits on the application flag before opening the main screen
			while(!My365Application.setupDone) {}
			launchMain(launchUri);
		}}).start();
      // This path has no tips and no timer, so navigating stays false and the thread alone opens
      // the main screen.
      return;
    }

    animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in);

    tips[0] = getString(R.string.splash_summary1);
    tips[1] = getString(R.string.splash_summary2);
    tips[2] = getString(R.string.splash_summary3);
    tips[3] = getString(R.string.splash_summary4);
    tips[4] = getString(R.string.splash_summary5);

    final TextView skipView = (TextView)findViewById(R.id.splash_skip_text);
    skipView.setTextColor(Color.WHITE);
    skipView.setOnClickListener(this);

    subtitleView = ((TextView)findViewById(R.id.splash_subtitle));
    showNextTip();

    // A video failure is only logged, so the tips and the timer still run.
    try {             
	      final VideoView videoView = (VideoView)findViewById(R.id.splash_video); 
	      videoView.requestFocus();
	      Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_video); 
	      videoView.setVideoURI(video);
	      videoView.start();	      
    } catch (Exception e) {
      e.printStackTrace(); } 
    // Created on the UI thread in onCreate, so the timer Runnable runs on that thread. It reposts
    // itself every tipInterval until navigating is set.
    final Handler handler = new Handler();
	handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!navigating) {
          showNextTip();
          handler.postDelayed(this, tipInterval);
        }
      }
    }
    , tipInterval);
  }

  @Override
  protected void onDestroy() {
    // The tip timer stops with the splash, so a splash left by Back or Home opens no main screen.
    navigating = true;
    super.onDestroy();
    BitmapRecycler.recycle(findViewById(android.R.id.content));
  }

  @Override
  protected void onPause()
  {
    // Any pause finishes the splash, including opening MainActivity or pressing Home; finishing
    // then leads to onDestroy.
    super.onPause();
    finish();
  }

  private static void markLaunched() {
    My365Application.prefStore.putBoolean("Launched", Boolean.valueOf(true));
  }
}
