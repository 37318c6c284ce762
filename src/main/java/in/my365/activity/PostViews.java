/*
 * PostActivity and its callbacks and listeners in this package read and write these fields
 * directly, for example the counters, sharing buttons, tag bar and sub-header.
 */
package in.my365.activity;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the post screen's view references. Each field stays null until it is assigned.
 */
final class PostViews
{
  RelativeLayout header = null;
  /**
   * Receives the filter views that PostFilterViewAdder inserts.
   */
  LinearLayout subHeader = null;
  RelativeLayout contentLayout = null;
  RelativeLayout footerLayout = null;
  EditText titleInput = null;
  ImageView twitterButton = null;
  ImageView facebookButton = null;
  ImageView mixiButton = null;
  RelativeLayout tagBar = null;
  LinearLayout tabBar = null;
  GridView tagGrid = null;
  ImageView tagImage = null;
  TextView tagTitle = null;
  EditText commentInput = null;
  TextView commentCounter = null;
  ImageView photoView = null;
  TextView titleCounter = null;
}
