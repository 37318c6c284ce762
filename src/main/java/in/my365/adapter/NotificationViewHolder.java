/*
 * Caches the eight views of one notification row, found once when NotificationAdapter inflates the
 * row and read back from the row's tag when it is recycled.
 */
package in.my365.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Each setter is called exactly once per inflated row, before the holder is stored as the tag.
 */
final class NotificationViewHolder
{
	/**
	 * Gets the read or unread background colour on each bind.
	 */
	private RelativeLayout rootLayout;
	/**
	 * Tap target that navigates to the item's link.
	 */
	private RelativeLayout actionLayout;
	private ImageView avatar;
	private TextView titleView;
	/**
	 * Bound to the countView id in the layout, and shows the formatted creation time.
	 */
	private TextView timeView;
	/**
	 * Visible only for unread follow and request items; hidden by default on each bind.
	 */
	private LinearLayout buttonsLayout;
	/**
	 * Accept triggers a UserDao call and dismisses the item once that call completes.
	 */
	private ImageButton acceptButton;
	private ImageButton rejectButton;
	
	public final RelativeLayout getRootLayout()
	{
		return this.rootLayout;
	}

	public final void setAcceptButton( ImageButton acceptButton )
	{
		this.acceptButton = acceptButton;
	}

	public final void setAvatar( ImageView avatar )
	{
		this.avatar = avatar;
	}

	public final void setButtonsLayout( LinearLayout buttonsLayout )
	{
		this.buttonsLayout = buttonsLayout;
	}

	public final void setRootLayout( RelativeLayout rootLayout )
	{
		this.rootLayout = rootLayout;
	}

	public final void setTitleView( TextView titleView )
	{
		this.titleView = titleView;
	}

	public final RelativeLayout getActionLayout()
	{
		return this.actionLayout;
	}

	public final void setRejectButton( ImageButton rejectButton )
	{
		this.rejectButton = rejectButton;
	}

	public final void setActionLayout( RelativeLayout actionLayout )
	{
		this.actionLayout = actionLayout;
	}

	public final void setTimeView( TextView timeView )
	{
		this.timeView = timeView;
	}

	public final ImageView getAvatar()
	{
		return this.avatar;
	}

	public final TextView getTitleView()
	{
		return this.titleView;
	}

	public final TextView getTimeView()
	{
		return this.timeView;
	}

	public final LinearLayout getButtonsLayout()
	{
		return this.buttonsLayout;
	}

	public final ImageButton getAcceptButton()
	{
		return this.acceptButton;
	}

	public final ImageButton getRejectButton()
	{
		return this.rejectButton;
	}	
}
