package in.my365.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Row view cache for LikeListAdapter. It is stored as the row's tag and read back when the row is
 * recycled.
 */
final class LikeViewHolder
{
	private ImageView avatarView;
	private TextView nameView;
	private RelativeLayout container;
	
	public final ImageView getAvatarView()
	{
		return this.avatarView;
	}

	public final void setAvatarView( ImageView avatarView )
	{
		this.avatarView = avatarView;
	}

	public final void setContainer( RelativeLayout container )
	{
		this.container = container;
	}

	public final void setNameView( TextView nameView )
	{
		this.nameView = nameView;
	}

	public final TextView getNameView()
	{
		return this.nameView;
	}

	public final RelativeLayout getContainer()
	{
		return this.container;
	}
}
