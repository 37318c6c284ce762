package in.my365.activity;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds view references for one screen. Each field stays null until it is assigned.
 */
final class ActivityViews
{
  RelativeLayout header = null;
  LinearLayout subHeader = null;
  RelativeLayout contentLayout = null;
  RelativeLayout footerLayout = null;
  EditText titleInput = null;
  ImageView iconA = null;
  ImageView iconB = null;
  ImageView iconC = null;
  RelativeLayout toolbarLayout = null;
  LinearLayout tabBar = null;
  GridView gridView = null;
  ImageView imageView = null;
  TextView titleText = null;
  EditText commentInput = null;
  TextView countText = null;
  ImageView avatarView = null;
  TextView statusText = null;
}
