package in.my365.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.my365.My365Application;
import in.my365.R;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient2;
import in.my365.fragment.MyDialogFragment;
import in.my365.fragment.MyFragment;
import in.my365.util.AppConfig;
import in.my365.util.BitmapRecycler;
import in.my365.util.FragmentRouter;
import in.my365.util.MyAlertDialog;
import in.my365.util.NoOpCallback;
import in.my365.util.UrlParser;
import in.my365.util.UserSession;

import java.util.Date;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ActivityDelegate
{
  public ApiClient2 api = null;
  public UrlParser currentUrl = null;
  protected ImageView loadingIndicator = null;
  int loadingCounter = 0;
  public Bundle extras = null;
  private int state = 0;
  private Queue pendingMessages = new ConcurrentLinkedQueue();
  private boolean messageQueued = false;
  private FrameLayout overlayLayout = null;
  protected Activity activity;

  public ActivityDelegate(Activity paramActivity)
  {
    this.activity = paramActivity;
    this.api = new ApiClient2(this.activity, AppConfig.baseUrl);
  }

  /**
   * Reports the simple class name as the screen path, so in.my365.fragment.MyFragment becomes
   * "/MyFragment". Nothing is sent when analytics is null.
   */
  public static void trackFragment(Fragment paramFragment)
  {
    String[] arrayOfString;
    if (My365Application.analytics != null)
    {
      arrayOfString = paramFragment.getClass().getName().split("\\.");
      My365Application.analytics.trackScreen("/" + arrayOfString[(-1 + arrayOfString.length)]);
    }
  }

  // Looks for the fragment container in the view tree of the main activity
  private boolean handleBackNavigation(ViewGroup paramViewGroup)
  {
    // Only a MainActivity with a non-null group can pass. Once setup is marked done, it returns
    // true at once without scanning again.
    boolean bool = false;
    if ((this.activity instanceof MainActivity) && (paramViewGroup != null))
    {
      if (!((MainActivity)this.activity).isSetupDone())
      {
        for (int i = 0; i < paramViewGroup.getChildCount(); i++)
        {
          // A container found deeper down ends the scan as found here too.
          if ((paramViewGroup.getChildAt(i) instanceof ViewGroup) && (handleBackNavigation((ViewGroup)paramViewGroup.getChildAt(i))))
            return true;
          // This is the same container id that the fragment transactions below replace into.
          if (paramViewGroup.getChildAt(i).getId() == R.id.container)
          {
            ((MainActivity)this.activity).setSetupDone();
            return true;
          }
        }
        return bool;
      }
      bool = true;
    }
    return bool;
  }

  private int getDisplayWidth()
  {
    return ((WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
  }

  public final void onCreate()
  {
    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    if ((!(this.activity instanceof GetImageActivity)) && (My365Application.analytics != null))
    {
      String[] arrayOfString = this.activity.getClass().getName().split("\\.");
      My365Application.analytics.trackScreen("/" + arrayOfString[(-1 + arrayOfString.length)]);
    }
    // showMessage falls back to this activity when the calling one is finishing.
    My365Application.setCurrentActivity(this.activity);
    this.extras = this.activity.getIntent().getExtras();
  }

  public final void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // A -11 result is passed up: this activity also returns -11 and finishes, so a chain of
    // activities unwinds. The switch below still runs for the same codes.
    if (paramInt2 == -11)
    {
      this.activity.setResult(-11);
      this.activity.finish();
    }
    String str = "requestCode: " + paramInt1 + "resultCode: " + paramInt2;
    switch (paramInt1)
    {
    case 70:
      switch (paramInt2)
      {
      // This cast requires the activity to be a MyActivity.
      case Activity.RESULT_OK:
        ((MyActivity)this.activity).fetchDate();
        return;
      case 63:
        this.activity.setVisible(false);
        startCamera(new Date());
        this.activity.setVisible(true);
        return;
      default:
        return;
      }
    // The camera reports 91 on error. On success with a date, PostActivity is opened with request
    // 70, so its result returns to the case above.
    case 90:
      if (paramInt2 == 91)
        showMessage("(Camera Error) Please restart device.");
      if (paramInt2 == Activity.RESULT_OK)
      {
        Bundle localBundle1 = paramIntent.getExtras();
        if (localBundle1 != null)
        {
          Date localDate = (Date)localBundle1.get("date");
          if (localDate != null)
          {
            this.activity.setVisible(false);
            Intent localIntent = new Intent(this.activity, PostActivity.class);
            localIntent.putExtra("date", localDate);
            // This is the same bundle already checked non-null above; a missing flag reads as
            // false.
            boolean bool = paramIntent.getExtras().getBoolean("gotGallery");
            localIntent.putExtra("gotGallery", bool);
            this.activity.startActivityForResult(localIntent, 70);
          }
        }
      }
      return;
    // This is the same flow as 90, but it also forwards dateString when present: a past day's
    // photo (110) or one of today's photos from the reminder (140).
    case 110:
    case 140:
      if (paramInt2 == Activity.RESULT_OK)
      {
        Bundle localBundle2 = paramIntent.getExtras();
        if (localBundle2 != null)
        {
          Date localDate1 = (Date)localBundle2.get("date");
          if (localDate1 != null)
          {
            this.activity.setVisible(false);
            Intent localIntent1 = new Intent(this.activity, PostActivity.class).putExtra("date", localDate1).putExtra("gotGallery", paramIntent.getExtras().getBoolean("gotGallery"));
            String str2 = localBundle2.getString("dateString");
            if (str2 != null)
              localIntent1.putExtra("dateString", str2);
            this.activity.startActivityForResult(localIntent1, 70);
          }
        }
      }
      return;
    default:
      return;
    }
  }

  /**
   * The request code is sent both as the result code and as an extra, so the started activity can
   * read it.
   */
  public final void startGetImage(int paramInt, Date paramDate)
  {
    Intent localIntent = new Intent(this.activity.getApplicationContext(), GetImageActivity.class);
    localIntent.putExtra("date", paramDate);
    localIntent.putExtra("requestCode", paramInt);
    this.activity.startActivityForResult(localIntent, paramInt);
  }

  public final void loadSnsSettings(final NoOpCallback paramNoOpCallback)
  {
    // The response map must hold Boolean values for twitter, facebook and mixi. A missing key
    // throws NullPointerException when unboxed.
    this.api.getUser(UserSession.getInstance().getUserId(), new ApiCallback()
    {
      @Override
      public final void onResponse(HashMap paramHashMap)
      {
        if (ApiClient2.hasError(paramHashMap))
        {
          String str = ApiClient2.getErrorMessage(paramHashMap);
          ActivityDelegate.this.showMessage(str);
        }
        else
        {
          HashMap localHashMap = (HashMap)ApiClient2.getResponse(paramHashMap);
          UserSession.getInstance().setTwitterConnected(((Boolean)localHashMap.get("twitter")).booleanValue());
          UserSession.getInstance().setFacebookConnected(((Boolean)localHashMap.get("facebook")).booleanValue());
          UserSession.getInstance().setMixiConnected(((Boolean)localHashMap.get("mixi")).booleanValue());
          if (paramNoOpCallback != null)
            paramNoOpCallback.onResult(localHashMap);
        }
      }

      @Override
      public final void onFinish()
      {
        if (paramNoOpCallback != null)
          paramNoOpCallback.onFinish();
      }
    });
  }

  public final void showMessage(final String paramString)
  {
    // messageQueued is set below until the dialog is shown. A call meanwhile removes the queue head
    // and adds its text only if it differs from that head, ignoring case.
    if (this.messageQueued)
    {
      if (!paramString.equalsIgnoreCase((String)this.pendingMessages.poll()))
        this.pendingMessages.offer(paramString);
      return;
    }
    this.messageQueued = true;
    // Dialogs must be built on the UI thread, while callers may be on other threads.
    this.activity.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        FragmentActivity localFragmentActivity = null;
        try
        {
          localFragmentActivity = (FragmentActivity)ActivityDelegate.this.activity;
          // When this activity is finishing, the dialog goes to the app's current activity
          // instead. If that is null, nothing is shown. If this activity is not a
          // FragmentActivity, nothing is shown either.
          if (ActivityDelegate.this.activity.isFinishing())
            localFragmentActivity = (FragmentActivity)My365Application.getCurrentActivity();
        }
        catch (ClassCastException localClassCastException)
        {
        }
        if (localFragmentActivity != null)
          new MyDialogFragment(paramString).show(localFragmentActivity.getSupportFragmentManager(), localFragmentActivity.getPackageName());
        ActivityDelegate.this.messageQueued = false;
      }
    });
  }

  public final void showAlertDialog(String paramString1, String paramString2, String paramString3, DialogInterface.OnClickListener paramOnClickListener1, DialogInterface.OnClickListener paramOnClickListener2)
  {
    MyAlertDialog localMyAlertDialog = new MyAlertDialog(this.activity, R.style.Theme_AlertDialog);
    TextView localTextView = new TextView(this.activity.getApplicationContext());
    localTextView.setText(paramString1);
    localTextView.setTextColor(Color.BLACK);
    localTextView.setGravity(Gravity.CENTER);
    localTextView.setTextSize(15.0F);
    // Max width is w * (w - 50) / 480 in integer math. For w = 480 this gives 430; for w = 1080 it
    // gives 1080 * 1030 / 480 = 2317.
    localTextView.setMaxWidth(getDisplayWidth() * (getDisplayWidth() - 50) / 480);
    localTextView.setPadding(10, 0, 10, 0);
    localMyAlertDialog.setCustomTitle(localTextView);
    // Texts and listeners are paired crosswise: paramString3 goes with the second listener and
    // paramString2 with the first.
    localMyAlertDialog.setButton(paramString3, paramOnClickListener2);
    localMyAlertDialog.setButton2(paramString2, paramOnClickListener1);
    localMyAlertDialog.show();
  }

  /**
   * The result comes back to the 90 case in onActivityResult.
   */
  public final void startCamera(Date paramDate)
  {
    Intent localIntent = new Intent(this.activity.getApplicationContext(), CameraActivity.class);
    localIntent.putExtra("date", paramDate);
    localIntent.putExtra("requestCode", 90);
    this.activity.startActivityForResult(localIntent, 90);
  }

  public final boolean openUrl(UrlParser paramUrlParser)
  {
    int i = 10;
    boolean bool;
    this.currentUrl = paramUrlParser;
    // Any host ending with apiHost counts as internal. All other hosts open in an external viewer
    // with request code 10; a malformed URL has no host and no segments, so it opens nothing.
    if ((paramUrlParser.getHost() != null) && (!paramUrlParser.getHost().endsWith(AppConfig.apiHost.replaceFirst(":\\d+$", ""))))
    {
      Intent localIntent4 = new Intent(Intent.ACTION_VIEW, Uri.parse(paramUrlParser.toString()));
      this.activity.startActivityForResult(localIntent4, 10);
      bool = true;
    }
    else
    {
      Activity localActivity = this.activity;
      Intent localIntent = null;
      if (paramUrlParser != null)
      {
        // Routing depends only on the number of path segments. Zero, or more than four, yields no
        // intent and a false return.
        switch (paramUrlParser.getSegmentCount())
        {
        case 1:
          if ((paramUrlParser.getSegment(0).equalsIgnoreCase("inquiry")) || (paramUrlParser.getSegment(0).equalsIgnoreCase("terms")) || (paramUrlParser.getSegment(0).equalsIgnoreCase("privacypolicy")) || (paramUrlParser.getSegment(0).equalsIgnoreCase("config")) || (paramUrlParser.getSegment(0).equalsIgnoreCase("mypage")) || (paramUrlParser.getSegment(0).equalsIgnoreCase("page")))
          {
            localIntent = new Intent(localActivity, PageActivity.class);
            break;
          }
          if (paramUrlParser.getSegment(0).equalsIgnoreCase("password"))
          {
            localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramUrlParser.toString()));
            break;
          }
          if ((paramUrlParser.getSegment(0).equalsIgnoreCase("help")) || (paramUrlParser.getSegment(0).equalsIgnoreCase("faq")))
          {
            localIntent = new Intent(localActivity, PageActivity.class).putExtra("externalUrl", true);
            break;
          }
          if (paramUrlParser.getSegment(0).equalsIgnoreCase("welcome"))
          {
            localIntent = new Intent(localActivity, WelcomeActivity.class).putExtra("requestCode", 20);
            break;
          }
          if (paramUrlParser.getSegment(0).equalsIgnoreCase("login"))
          {
            localIntent = new Intent(localActivity, LoginActivity.class);
            break;
          }
          // The check is case-sensitive here. "Register" or "Post" falls through to the profile
          // route below.
          if (paramUrlParser.getSegment(0).equals("register"))
          {
            localIntent = new Intent(localActivity, RegisterActivity.class);
            break;
          }
          if (paramUrlParser.getSegment(0).equals("post"))
          {
            localIntent = new Intent(localActivity, CameraActivity.class).putExtra("date", new Date()).putExtra("requestCode", 90);
            break;
          }
          // Any other single segment is treated as a screen name: "/alice" opens UserActivity for
          // alice.
          localIntent = new Intent(localActivity, UserActivity.class).putExtra("screenName", paramUrlParser.getSegment(0));
          break;
        case 2:
          // Under config, connect, welcome and recovery, an unknown second segment leaves the
          // intent null, so the call returns false.
          if (paramUrlParser.getSegment(0).equalsIgnoreCase("config"))
          {
            if (paramUrlParser.getSegment(1).equalsIgnoreCase("account"))
              localIntent = new Intent(localActivity, AccountActivity.class);
            else if (paramUrlParser.getSegment(1).equalsIgnoreCase("notification"))
              localIntent = new Intent(localActivity, NotificationActivity.class);
            else if (paramUrlParser.getSegment(1).equalsIgnoreCase("share"))
              localIntent = new Intent(localActivity, ShareActivity.class);
            else if (paramUrlParser.getSegment(1).equalsIgnoreCase("search"))
            {
              localIntent = new Intent(localActivity, SearchFriendActivity.class);
              if ((localActivity instanceof LoginActivity))
                localIntent.putExtra("button", true);
            }
            break;
          }
          if (paramUrlParser.getSegment(0).equalsIgnoreCase("connect"))
          {
            if (paramUrlParser.getSegment(1).equalsIgnoreCase("twitter"))
              localIntent = new Intent(localActivity, SocialActivity.class).putExtra("sns", "twitter");
            else if (paramUrlParser.getSegment(1).equalsIgnoreCase("facebook"))
              localIntent = new Intent(localActivity, SocialActivity.class).putExtra("sns", "facebook");
            break;
          }
          if (paramUrlParser.getSegment(0).equalsIgnoreCase("welcome"))
          {
            if (paramUrlParser.getSegment(1).equals("register"))
              localIntent = new Intent(localActivity, RegisterMethodActivity.class);
            break;
          }
          if (paramUrlParser.getSegment(0).equalsIgnoreCase("page"))
          {
            localIntent = new Intent(localActivity, PageActivity.class);
            break;
          }
          if (paramUrlParser.getSegment(0).equalsIgnoreCase("recovery"))
          {
            if ((paramUrlParser.getSegment(1).equals("username")) || (paramUrlParser.getSegment(1).equals("password")))
              localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramUrlParser.toString()));
            break;
          }
          if (paramUrlParser.getSegment(1).equalsIgnoreCase("following"))
          {
            localIntent = new Intent(localActivity, FriendActivity.class).putExtra("screenName", paramUrlParser.getSegment(0)).putExtra("following", true);
            break;
          }
          if (paramUrlParser.getSegment(1).equalsIgnoreCase("follower"))
          {
            localIntent = new Intent(localActivity, FriendActivity.class).putExtra("screenName", paramUrlParser.getSegment(0)).putExtra("following", false);
            break;
          }
          localIntent = new Intent(localActivity, UserActivity.class).putExtra("screenName", paramUrlParser.getSegment(0));
          break;
        case 3:
          // For example, x/p/123 opens DiaryActivity with a Long id of 123, and x/u/45 opens
          // UserActivity with an Integer id of 45. A non-numeric id throws NumberFormatException.
          if (paramUrlParser.getSegment(1).equalsIgnoreCase("p"))
          {
            localIntent = new Intent(localActivity, DiaryActivity.class).putExtra("id", Long.valueOf(paramUrlParser.getSegment(2)));
            break;
          }
          if (paramUrlParser.getSegment(1).equalsIgnoreCase("u"))
          {
            localIntent = new Intent(localActivity, UserActivity.class).putExtra("screenName", "").putExtra("id", Integer.valueOf(paramUrlParser.getSegment(2)));
            break;
          }
          if (paramUrlParser.getSegment(0).equalsIgnoreCase("page"))
            localIntent = new Intent(localActivity, PageActivity.class);
          break;
        case 4:
          // diaryId is an Integer for like but a Long for comment, so each receiver must read the
          // matching type.
          if (paramUrlParser.getSegment(3).equalsIgnoreCase("like"))
            localIntent = new Intent(localActivity, LikeActivity.class).putExtra("diaryId", Integer.valueOf(paramUrlParser.getSegment(2)));
          else if (paramUrlParser.getSegment(3).equalsIgnoreCase("comment"))
            localIntent = new Intent(localActivity, CommentActivity.class).putExtra("diaryId", Long.valueOf(paramUrlParser.getSegment(2)));
          else if (paramUrlParser.getSegment(3).equals("edit"))
            localIntent = new Intent(localActivity, EditActivity.class);
          break;
        default:
          localIntent = null;
          break;
        }
        // Every routed intent carries the full URL under "url".
        if ((localIntent != null) && (paramUrlParser.toString() != null))
          localIntent.putExtra("url", paramUrlParser.toString());
      }
      if (localIntent == null)
      {
        bool = false;
      }
      else
      {
        // The request code defaults to 0, not 10, for routed intents: getIntExtra returns 0 when
        // no "requestCode" extra is set. So welcome starts with 20, post with 90, and every other
        // route with 0.
        if (localIntent.getIntExtra("requestCode", 0) != 10)
          i = localIntent.getIntExtra("requestCode", 0);
        // Inside a MyActivity that has a WebView, only the camera route (90) is started. Every
        // other route returns false without starting anything.
        if ((i != 90) && ((this.activity instanceof MyActivity)) && (((MyActivity)this.activity).getWebView() != null))
        {
          bool = false;
        }
        else
        {
          this.activity.startActivityForResult(localIntent, i);
          bool = true;
        }
      }
    }
    return bool;
  }

  protected final void showLoadingIndicator()
  {
    try
    {
      removeLoadingIndicator();
      // removeLoadingIndicator above ensures only one overlay exists. The full-screen frame sits
      // over the content, and the indicator sits bottom-right, 60 px up.
      this.overlayLayout = new FrameLayout(this.activity);
      this.activity.addContentView(this.overlayLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      ImageView localImageView = new ImageView(this.activity);
      localImageView.setBackgroundResource(R.drawable.loading);
      FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      localLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
      localLayoutParams.setMargins(0, 0, 0, 60);
      this.overlayLayout.addView(localImageView, localLayoutParams);
      this.loadingIndicator = localImageView;
      // The animation is started in a posted runnable, after the view is attached.
      this.loadingIndicator.post(new Runnable()
      {
        @Override
        public final void run()
        {
          if (ActivityDelegate.this.loadingIndicator != null)
            ActivityDelegate.this.loadingIndicator.getBackground();
          try
          {
            ((AnimationDrawable)ActivityDelegate.this.loadingIndicator.getBackground()).start();
          }
          catch (Exception localException)
          {
          }
          // With loadingCounter at 0, this call hides the indicator. It stays hidden until
          // startLoading raises the count.
          ActivityDelegate.this.stopLoading();
        }
      });
      // The counter is reset before the posted runnable runs, so the runnable's stopLoading sees
      // 0.
      this.loadingCounter = 0;
    }
    catch (Exception localException)
    {
    }
    My365Application.setCurrentActivity(this.activity);
  }

  public final void signIn(String paramString)
  {
    Intent localIntent = new Intent(this.activity, SocialActivity.class);
    localIntent.putExtra("sns", paramString);
    this.activity.startActivityForResult(localIntent, 60);
  }

  public final boolean showFragment(UrlParser paramUrlParser)
  {
    boolean bool;
    if ((this.activity != null) && (handleBackNavigation((ViewGroup)this.activity.getWindow().getDecorView())))
    {
      this.currentUrl = paramUrlParser;
      Activity localActivity = this.activity;
      MyFragment localMyFragment = FragmentRouter.fragmentForUrl(paramUrlParser);
      if (localMyFragment == null)
      {
        bool = false;
      }
      else
      {
        trackFragment(localMyFragment);
        FragmentTransaction localFragmentTransaction = ((MyActivity)this.activity).getSupportFragmentManager().beginTransaction();
        // Adding to the back stack lets Back return to the previous fragment. commit() throws
        // IllegalStateException if the state was already saved.
        localFragmentTransaction.addToBackStack(null);
        localFragmentTransaction.replace(R.id.container, localMyFragment).commit();
        bool = true;
      }
    }
    else
    {
      bool = false;
    }
    return bool;
  }

  protected final void dismissLoading()
  {
    removeLoadingIndicator();
  }

  public final boolean showFragmentSafely(UrlParser paramUrlParser)
  {
    boolean bool;
    if ((this.activity != null) && (handleBackNavigation((ViewGroup)this.activity.getWindow().getDecorView())))
    {
      this.currentUrl = paramUrlParser;
      Activity localActivity = this.activity;
      MyFragment localMyFragment = FragmentRouter.fragmentForUrl(paramUrlParser);
      if (localMyFragment == null)
      {
        bool = false;
      }
      else
      {
        trackFragment(localMyFragment);
        FragmentTransaction localFragmentTransaction = ((MyActivity)this.activity).getSupportFragmentManager().beginTransaction();
        // There is no back stack entry here. The result is true even when a finishing activity
        // skips the commit.
        if (!this.activity.isFinishing())
          localFragmentTransaction.replace(R.id.container, localMyFragment).commitAllowingStateLoss();
        bool = true;
      }
    }
    else
    {
      bool = false;
    }
    return bool;
  }

  protected final void showActivity()
  {
    My365Application.clearActivity(this.activity);
    this.activity.setVisible(true);
  }

  /**
   * This is a reference count run on the UI thread: the first start shows the indicator. A
   * negative count is reset to 0 and that call is not counted. It does nothing without an
   * indicator.
   */
  public final void startLoading()
  {
    try
    {
      this.activity.runOnUiThread(new Runnable()
      {
        @Override
        public final void run()
        {
          if (ActivityDelegate.this.loadingIndicator != null)
          {
            if (ActivityDelegate.this.loadingCounter < 0)
            {
              ActivityDelegate.this.loadingCounter = 0;
              return;
            }
            if (ActivityDelegate.this.loadingCounter == 0)
              ActivityDelegate.this.loadingIndicator.setVisibility(View.VISIBLE);
            ActivityDelegate localActivityDelegate = ActivityDelegate.this;
            int i = 1 + localActivityDelegate.loadingCounter;
            localActivityDelegate.loadingCounter = i;
            String str = "start: loadingCounter is " + Integer.toString(ActivityDelegate.this.loadingCounter);
          }
        }
      });
    }
    catch (Throwable localThrowable)
    {
    }
  }

  /**
   * The last stop hides the indicator. For example, start, start, stop leaves a count of 1 with
   * the indicator visible; another stop makes it 0 and hides it. Extra stops clamp to 0.
   */
  public final void stopLoading()
  {
    try
    {
      this.activity.runOnUiThread(new Runnable()
      {
        @Override
        public final void run()
        {
          if (ActivityDelegate.this.loadingIndicator != null)
          {
            if (ActivityDelegate.this.loadingCounter <= 0)
            {
              ActivityDelegate.this.loadingCounter = 0;
              ActivityDelegate.this.loadingIndicator.setVisibility(View.INVISIBLE);
              return;
            }
            if (ActivityDelegate.this.loadingCounter == 1)
              ActivityDelegate.this.loadingIndicator.setVisibility(View.INVISIBLE);
            ActivityDelegate localActivityDelegate = ActivityDelegate.this;
            int i = localActivityDelegate.loadingCounter - 1;
            localActivityDelegate.loadingCounter = i;
            String str = "stop: loadingCounter is " + Integer.toString(ActivityDelegate.this.loadingCounter);
          }
        }
      });
    }
    catch (Throwable localThrowable)
    {
    }
  }

  /**
   * The animation is stopped before the overlay's bitmaps are recycled. Clearing both fields makes
   * start and stop no-ops until the next show.
   */
  public final void removeLoadingIndicator()
  {
    if (this.loadingIndicator != null)
    {
      if (this.loadingIndicator.getBackground() != null)
        ((AnimationDrawable)this.loadingIndicator.getBackground()).stop();
      BitmapRecycler.recycle(this.overlayLayout);
      this.loadingIndicator = null;
      this.overlayLayout = null;
    }
  }
}
