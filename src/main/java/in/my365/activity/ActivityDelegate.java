/*
 * Helper that each screen's activity holds to share common behaviour. openUrl maps an app URL's
 * path segments to an activity intent, and showFragment swaps the matching fragment into the main
 * container. onActivityResult chains the camera and image-picker results into the post screen,
 * then handles the post screen's own result. showMessage shows error dialogs on the UI thread, and
 * the loading methods manage a reference-counted spinner overlay. startLoading and stopLoading do
 * nothing until showLoadingIndicator has created the indicator, and again after
 * removeLoadingIndicator clears it.
 */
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
import in.my365.network.ApiClient;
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
  /**
   * Built in the constructor from AppConfig.baseUrl; loadSnsSettings uses it.
   */
  public ApiClient api = null;
  /**
   * Last URL handed to openUrl, showFragment or showFragmentSafely. openUrl sets it before
   * routing, so it changes even when nothing starts.
   */
  public UrlParser currentUrl = null;
  /**
   * Non-null only between showLoadingIndicator and removeLoadingIndicator; the start and stop
   * runnables check it before touching the counter.
   */
  protected ImageView loadingIndicator = null;
  /**
   * Count of startLoading calls not yet matched by stopLoading, read and written only inside
   * UI-thread runnables; the indicator is visible while it is above zero.
   */
  int loadingCounter = 0;
  /**
   * Taken from the launching intent in onCreate, so it is null before onCreate and when the intent
   * carried no extras.
   */
  public Bundle extras = null;
  private int state = 0;
  /**
   * Texts that arrive while messageQueued is set; showMessage compares each new text against its
   * head.
   */
  private Queue pendingMessages = new ConcurrentLinkedQueue();
  /**
   * Set by showMessage and cleared only at the end of its UI-thread runnable, so it blocks new
   * dialogs for that interval.
   */
  private boolean messageQueued = false;
  /**
   * Full-screen frame added as an extra content view; it hosts the loading indicator.
   */
  private FrameLayout overlayLayout = null;
  protected Activity activity;

  public ActivityDelegate(Activity activity)
  {
    this.activity = activity;
    this.api = new ApiClient(this.activity, AppConfig.baseUrl);
  }

  /**
   * Reports the screen as "/" plus the last dot-separated part of the class name, so a class a.b.C
   * is reported as "/C". It does nothing when analytics is null.
   */
  public static void trackFragment(Fragment fragment)
  {
    String[] nameParts;
    if (My365Application.analytics != null)
    {
      // The dot is escaped because String.split takes a regular expression.
      nameParts = fragment.getClass().getName().split("\\.");
      My365Application.analytics.trackScreen("/" + nameParts[(-1 + nameParts.length)]);
    }
  }

  // Looks for the fragment container in the view tree of the main activity
  private boolean hasFragmentContainer(ViewGroup group)
  {
    // Only a MainActivity with a non-null group can pass. Once the container is marked ready, it
    // returns true at once without scanning again.
    boolean found = false;
    if ((this.activity instanceof MainActivity) && (group != null))
    {
      if (!((MainActivity)this.activity).isContainerReady())
      {
        for (int i = 0; i < group.getChildCount(); i++)
        {
          // A container found deeper down ends the scan as found here too.
          if ((group.getChildAt(i) instanceof ViewGroup) && (hasFragmentContainer((ViewGroup)group.getChildAt(i))))
            return true;
          // This check runs after the child's own subtree has been searched. Marking the container
          // ready lets later calls skip the walk entirely.
          if (group.getChildAt(i).getId() == R.id.container)
          {
            ((MainActivity)this.activity).setContainerReady();
            return true;
          }
        }
        return found;
      }
      found = true;
    }
    return found;
  }

  /**
   * Width in pixels of the default display, used to size dialog titles.
   */
  private int getDisplayWidth()
  {
    return ((WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
  }

  /**
   * Locks the screen to portrait, reports the screen except for GetImageActivity, and registers
   * this activity as current. extras is only filled from here on.
   */
  public final void onCreate()
  {
    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    if ((!(this.activity instanceof GetImageActivity)) && (My365Application.analytics != null))
    {
      String[] nameParts = this.activity.getClass().getName().split("\\.");
      My365Application.analytics.trackScreen("/" + nameParts[(-1 + nameParts.length)]);
    }
    My365Application.setCurrentActivity(this.activity);
    this.extras = this.activity.getIntent().getExtras();
  }

  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Passes result -11 up the chain by finishing with the same code. The switch below still runs
    // afterwards for the same request code.
    if (resultCode == -11)
    {
      this.activity.setResult(-11);
      this.activity.finish();
    }
    switch (requestCode)
    {
    // 70 is the request code used to launch PostActivity below.
    case 70:
      switch (resultCode)
      {
      // This cast requires the activity to be a MyActivity.
      case Activity.RESULT_OK:
        ((MyActivity)this.activity).fetchLastDiaryDate();
        return;
      // 63 from the post screen reopens the camera for the current date. The activity is hidden
      // while the camera is launched.
      case 63:
        this.activity.setVisible(false);
        startCamera(new Date());
        this.activity.setVisible(true);
        return;
      default:
        return;
      }
    case 90:
      // Result 91 only shows a message. data is read only for RESULT_OK, where it must be
      // non-null.
      if (resultCode == 91)
        showMessage("(Camera Error) Please restart device.");
      if (resultCode == Activity.RESULT_OK)
      {
        Bundle extras = data.getExtras();
        if (extras != null)
        {
          Date date = (Date)extras.get("date");
          if (date != null)
          {
            this.activity.setVisible(false);
            Intent intent = new Intent(this.activity, PostActivity.class);
            intent.putExtra("date", date);
            // Bundle.getBoolean yields false when "gotGallery" is absent.
            boolean gotGallery = data.getExtras().getBoolean("gotGallery");
            intent.putExtra("gotGallery", gotGallery);
            // Launching with 70 routes the post screen's result back to case 70 above.
            this.activity.startActivityForResult(intent, 70);
          }
        }
      }
      return;
    // This is the same flow as 90, but it also forwards dateString when present: a past day's
    // photo (110) or one of today's photos from the reminder (140).
    case 110:
    case 140:
      if (resultCode == Activity.RESULT_OK)
      {
        Bundle extras = data.getExtras();
        if (extras != null)
        {
          Date date = (Date)extras.get("date");
          if (date != null)
          {
            this.activity.setVisible(false);
            Intent intent = new Intent(this.activity, PostActivity.class).putExtra("date", date).putExtra("gotGallery", data.getExtras().getBoolean("gotGallery"));
            String dateString = extras.getString("dateString");
            if (dateString != null)
              intent.putExtra("dateString", dateString);
            this.activity.startActivityForResult(intent, 70);
          }
        }
      }
      return;
    default:
      return;
    }
  }

  /**
   * The request code travels both as an extra and as the real request code; onActivityResult
   * handles the GetImageActivity results for 110 and 140.
   */
  public final void startGetImage(int requestCode, Date date)
  {
    Intent intent = new Intent(this.activity.getApplicationContext(), GetImageActivity.class);
    intent.putExtra("date", date);
    intent.putExtra("requestCode", requestCode);
    this.activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Fetches the logged-in user and stores the three connection flags in UserSession, then passes
   * the user map to callback.onResult. On an API error it only shows the message and skips
   * onResult. onFinish is forwarded whenever ApiCallback calls it.
   */
  public final void loadSnsSettings(final NoOpCallback callback)
  {
    this.api.getUser(UserSession.getInstance().getUserId(), new ApiCallback()
    {
      @Override
      public final void onResponse(HashMap answer)
      {
        if (ApiClient.hasError(answer))
        {
          String message = ApiClient.getErrorMessage(answer);
          ActivityDelegate.this.showMessage(message);
        }
        else
        {
          HashMap user = (HashMap)ApiClient.getResponse(answer);
          // Each key must hold a Boolean; a missing key makes the unboxing throw
          // NullPointerException.
          UserSession.getInstance().setTwitterConnected(((Boolean)user.get("twitter")).booleanValue());
          UserSession.getInstance().setFacebookConnected(((Boolean)user.get("facebook")).booleanValue());
          UserSession.getInstance().setMixiConnected(((Boolean)user.get("mixi")).booleanValue());
          if (callback != null)
            callback.onResult(user);
        }
      }

      @Override
      public final void onFinish()
      {
        if (callback != null)
          callback.onFinish();
      }
    });
  }

  /**
   * Example: showMessage("A") sets the flag. A call with "B" before the dialog appears polls the
   * empty queue (null), finds no match and queues "B". A later call with "b" polls "B", finds a
   * case-insensitive match and leaves the queue empty.
   */
  public final void showMessage(final String message)
  {
    // messageQueued is set below until the dialog is shown. A call meanwhile removes the queue head
    // and adds its text only if it differs from that head, ignoring case.
    if (this.messageQueued)
    {
      if (!message.equalsIgnoreCase((String)this.pendingMessages.poll()))
        this.pendingMessages.offer(message);
      return;
    }
    this.messageQueued = true;
    this.activity.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        FragmentActivity host = null;
        try
        {
          // If this activity is not a FragmentActivity, host stays null and no dialog appears. If
          // only the current activity fails the cast, host stays this finishing activity.
          host = (FragmentActivity)ActivityDelegate.this.activity;
          if (ActivityDelegate.this.activity.isFinishing())
            host = (FragmentActivity)My365Application.getCurrentActivity();
        }
        catch (ClassCastException e)
        {
        }
        if (host != null)
          new MyDialogFragment(message).show(host.getSupportFragmentManager(), host.getPackageName());
        // Cleared even when no dialog was shown, so the next call schedules a new dialog.
        ActivityDelegate.this.messageQueued = false;
      }
    });
  }

  public final void showAlertDialog(String title, String actionText, String otherText, DialogInterface.OnClickListener actionListener, DialogInterface.OnClickListener otherListener)
  {
    MyAlertDialog dialog = new MyAlertDialog(this.activity, R.style.Theme_AlertDialog);
    TextView titleView = new TextView(this.activity.getApplicationContext());
    titleView.setText(title);
    titleView.setTextColor(Color.BLACK);
    titleView.setGravity(Gravity.CENTER);
    titleView.setTextSize(15.0F);
    // The limit scales with screen width: on a 480 px display it is 480 * 430 / 480 = 430 px.
    titleView.setMaxWidth(getDisplayWidth() * (getDisplayWidth() - 50) / 480);
    titleView.setPadding(10, 0, 10, 0);
    dialog.setCustomTitle(titleView);
    // Texts and listeners are paired crosswise: otherText goes with the second listener and
    // actionText with the first.
    dialog.setButton(otherText, otherListener);
    dialog.setButton2(actionText, actionListener);
    dialog.show();
  }

  /**
   * Request code 90 is sent both as an extra and as the real request code, so the result lands in
   * case 90 of onActivityResult.
   */
  public final void startCamera(Date date)
  {
    Intent intent = new Intent(this.activity.getApplicationContext(), CameraActivity.class);
    intent.putExtra("date", date);
    intent.putExtra("requestCode", 90);
    this.activity.startActivityForResult(intent, 90);
  }

  /**
   * Returns true only when it starts an activity. Internal paths are matched by segment count,
   * mostly case-insensitively, though "register", "post" and "edit" match only in lowercase.
   */
  public final boolean openUrl(UrlParser url)
  {
    int requestCode = 10;
    boolean started;
    this.currentUrl = url;
    // Any host ending with apiHost counts as internal. All other hosts open in an external viewer
    // with request code 10; a malformed URL has no host and no segments, so it opens nothing.
    if ((url.getHost() != null) && (!url.getHost().endsWith(AppConfig.apiHost.replaceFirst(":\\d+$", ""))))
    {
      Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
      this.activity.startActivityForResult(viewIntent, 10);
      started = true;
    }
    else
    {
      Activity context = this.activity;
      Intent intent = null;
      if (url != null)
      {
        switch (url.getSegmentCount())
        {
        // Single segments that name no known page fall through to a user profile, with the segment
        // as the screen name.
        case 1:
          if ((url.getSegment(0).equalsIgnoreCase("inquiry")) || (url.getSegment(0).equalsIgnoreCase("terms")) || (url.getSegment(0).equalsIgnoreCase("privacypolicy")) || (url.getSegment(0).equalsIgnoreCase("config")) || (url.getSegment(0).equalsIgnoreCase("mypage")) || (url.getSegment(0).equalsIgnoreCase("page")))
          {
            intent = new Intent(context, PageActivity.class);
            break;
          }
          if (url.getSegment(0).equalsIgnoreCase("password"))
          {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            break;
          }
          if ((url.getSegment(0).equalsIgnoreCase("help")) || (url.getSegment(0).equalsIgnoreCase("faq")))
          {
            intent = new Intent(context, PageActivity.class).putExtra("externalUrl", true);
            break;
          }
          if (url.getSegment(0).equalsIgnoreCase("welcome"))
          {
            intent = new Intent(context, WelcomeActivity.class).putExtra("requestCode", 20);
            break;
          }
          if (url.getSegment(0).equalsIgnoreCase("login"))
          {
            intent = new Intent(context, LoginActivity.class);
            break;
          }
          if (url.getSegment(0).equals("register"))
          {
            intent = new Intent(context, RegisterActivity.class);
            break;
          }
          if (url.getSegment(0).equals("post"))
          {
            intent = new Intent(context, CameraActivity.class).putExtra("date", new Date()).putExtra("requestCode", 90);
            break;
          }
          intent = new Intent(context, UserActivity.class).putExtra("screenName", url.getSegment(0));
          break;
        // For config, connect, welcome and recovery, an unknown second segment leaves intent null.
        // Other prefixes are read as a screen name followed by following, follower or nothing.
        case 2:
          if (url.getSegment(0).equalsIgnoreCase("config"))
          {
            if (url.getSegment(1).equalsIgnoreCase("account"))
              intent = new Intent(context, AccountActivity.class);
            else if (url.getSegment(1).equalsIgnoreCase("notification"))
              intent = new Intent(context, NotificationActivity.class);
            else if (url.getSegment(1).equalsIgnoreCase("share"))
              intent = new Intent(context, ShareActivity.class);
            else if (url.getSegment(1).equalsIgnoreCase("search"))
            {
              intent = new Intent(context, SearchFriendActivity.class);
              if ((context instanceof LoginActivity))
                intent.putExtra("button", true);
            }
            break;
          }
          if (url.getSegment(0).equalsIgnoreCase("connect"))
          {
            if (url.getSegment(1).equalsIgnoreCase("twitter"))
              intent = new Intent(context, SocialActivity.class).putExtra("sns", "twitter");
            else if (url.getSegment(1).equalsIgnoreCase("facebook"))
              intent = new Intent(context, SocialActivity.class).putExtra("sns", "facebook");
            break;
          }
          if (url.getSegment(0).equalsIgnoreCase("welcome"))
          {
            if (url.getSegment(1).equals("register"))
              intent = new Intent(context, RegisterMethodActivity.class);
            break;
          }
          if (url.getSegment(0).equalsIgnoreCase("page"))
          {
            intent = new Intent(context, PageActivity.class);
            break;
          }
          if (url.getSegment(0).equalsIgnoreCase("recovery"))
          {
            if ((url.getSegment(1).equals("username")) || (url.getSegment(1).equals("password")))
              intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            break;
          }
          if (url.getSegment(1).equalsIgnoreCase("following"))
          {
            intent = new Intent(context, FriendActivity.class).putExtra("screenName", url.getSegment(0)).putExtra("following", true);
            break;
          }
          if (url.getSegment(1).equalsIgnoreCase("follower"))
          {
            intent = new Intent(context, FriendActivity.class).putExtra("screenName", url.getSegment(0)).putExtra("following", false);
            break;
          }
          intent = new Intent(context, UserActivity.class).putExtra("screenName", url.getSegment(0));
          break;
        // Example: /name/p/123 opens DiaryActivity with id 123L. A non-numeric third segment
        // throws NumberFormatException.
        case 3:
          if (url.getSegment(1).equalsIgnoreCase("p"))
          {
            intent = new Intent(context, DiaryActivity.class).putExtra("id", Long.valueOf(url.getSegment(2)));
            break;
          }
          if (url.getSegment(1).equalsIgnoreCase("u"))
          {
            intent = new Intent(context, UserActivity.class).putExtra("screenName", "").putExtra("id", Integer.valueOf(url.getSegment(2)));
            break;
          }
          if (url.getSegment(0).equalsIgnoreCase("page"))
            intent = new Intent(context, PageActivity.class);
          break;
        // The fourth segment picks the screen. diaryId is an Integer for likes but a Long for
        // comments.
        case 4:
          if (url.getSegment(3).equalsIgnoreCase("like"))
            intent = new Intent(context, LikeActivity.class).putExtra("diaryId", Integer.valueOf(url.getSegment(2)));
          else if (url.getSegment(3).equalsIgnoreCase("comment"))
            intent = new Intent(context, CommentActivity.class).putExtra("diaryId", Long.valueOf(url.getSegment(2)));
          else if (url.getSegment(3).equals("edit"))
            intent = new Intent(context, EditActivity.class);
          break;
        default:
          intent = null;
          break;
        }
        // Every intent built here also carries the full URL as "url".
        if ((intent != null) && (url.toString() != null))
          intent.putExtra("url", url.toString());
      }
      if (intent == null)
      {
        started = false;
      }
      else
      {
        // getIntExtra returns 0 when the extra is absent, and 0 is not 10, so intents without a
        // requestCode launch with 0. Welcome launches with 20, post with 90.
        if (intent.getIntExtra("requestCode", 0) != 10)
          requestCode = intent.getIntExtra("requestCode", 0);
        // Inside a MyActivity that has a web view, only the camera route (90) is started; every
        // other intent returns false without starting anything.
        if ((requestCode != 90) && ((this.activity instanceof MyActivity)) && (((MyActivity)this.activity).getWebView() != null))
        {
          started = false;
        }
        else
        {
          this.activity.startActivityForResult(intent, requestCode);
          started = true;
        }
      }
    }
    return started;
  }

  /**
   * Any earlier overlay is removed first. After layout, the posted runnable starts the animation
   * and calls stopLoading, which with the counter at 0 leaves the indicator hidden until
   * startLoading runs.
   */
  protected final void showLoadingIndicator()
  {
    try
    {
      removeLoadingIndicator();
      // removeLoadingIndicator above ensures only one overlay exists. The full-screen frame sits
      // over the content, and the indicator sits bottom-right, 60 px up.
      this.overlayLayout = new FrameLayout(this.activity);
      this.activity.addContentView(this.overlayLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      ImageView indicator = new ImageView(this.activity);
      indicator.setBackgroundResource(R.drawable.loading);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
      layoutParams.setMargins(0, 0, 0, 60);
      this.overlayLayout.addView(indicator, layoutParams);
      this.loadingIndicator = indicator;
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
          catch (Exception e)
          {
          }
          ActivityDelegate.this.stopLoading();
        }
      });
      // Reset synchronously, before the posted runnable runs.
      this.loadingCounter = 0;
    }
    catch (Exception e)
    {
    }
    // Runs even when building the overlay threw.
    My365Application.setCurrentActivity(this.activity);
  }

  /**
   * Opens the social connect screen; its result returns with request code 60.
   */
  public final void connectSns(String sns)
  {
    Intent intent = new Intent(this.activity, SocialActivity.class);
    intent.putExtra("sns", sns);
    this.activity.startActivityForResult(intent, 60);
  }

  /**
   * Requires the decor view to contain the fragment container, and casts the activity to
   * MyActivity. The replacement is put on the back stack, so Back returns to the previous
   * fragment.
   */
  public final boolean showFragment(UrlParser url)
  {
    boolean shown;
    if ((this.activity != null) && (hasFragmentContainer((ViewGroup)this.activity.getWindow().getDecorView())))
    {
      this.currentUrl = url;
      MyFragment fragment = FragmentRouter.fragmentForUrl(url);
      if (fragment == null)
      {
        shown = false;
      }
      else
      {
        trackFragment(fragment);
        FragmentTransaction transaction = ((MyActivity)this.activity).getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.container, fragment).commit();
        shown = true;
      }
    }
    else
    {
      shown = false;
    }
    return shown;
  }

  protected final void dismissLoading()
  {
    removeLoadingIndicator();
  }

  /**
   * Unlike showFragment, it adds nothing to the back stack and uses commitAllowingStateLoss. It
   * skips the commit for a finishing activity but still returns true.
   */
  public final boolean showFragmentSafely(UrlParser url)
  {
    boolean shown;
    if ((this.activity != null) && (hasFragmentContainer((ViewGroup)this.activity.getWindow().getDecorView())))
    {
      this.currentUrl = url;
      MyFragment fragment = FragmentRouter.fragmentForUrl(url);
      if (fragment == null)
      {
        shown = false;
      }
      else
      {
        trackFragment(fragment);
        FragmentTransaction transaction = ((MyActivity)this.activity).getSupportFragmentManager().beginTransaction();
        if (!this.activity.isFinishing())
          transaction.replace(R.id.container, fragment).commitAllowingStateLoss();
        shown = true;
      }
    }
    else
    {
      shown = false;
    }
    return shown;
  }

  /**
   * Unregisters this activity and makes it visible again, undoing the hiding done in
   * onActivityResult.
   */
  protected final void onStop()
  {
    My365Application.clearActivity(this.activity);
    this.activity.setVisible(true);
  }

  /**
   * The first start after the counter reaches zero shows the indicator, and each start adds one. A
   * negative counter is only reset to 0, without showing or counting. Exceptions are swallowed.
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
            ActivityDelegate.this.loadingCounter += 1;
          }
        }
      });
    }
    catch (Throwable t)
    {
    }
  }

  /**
   * Example: two starts give a count of 2, visible. One stop gives 1, still visible. A second stop
   * hides it and gives 0. Further stops keep it at 0 and hidden.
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
            ActivityDelegate.this.loadingCounter -= 1;
          }
        }
      });
    }
    catch (Throwable t)
    {
    }
  }

  /**
   * Stops the animation and passes the overlay to BitmapRecycler.recycle. It then drops both
   * references, which turns later startLoading and stopLoading calls into no-ops. The cast throws
   * if the background is not an AnimationDrawable.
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
