/*
 * Package-private fields for UserListAdapter's row views, assigned directly after inflation and
 * kept in the row's tag for recycling.
 */
package in.my365.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class UserViewHolder
{
	RelativeLayout rootLayout;
	ImageView avatar;
	TextView nameView;
	ImageView badgeView;
	TextView countView;
	Button primaryButton;
	Button secondaryButton;
	LinearLayout photosLayout;
}
