package in.my365.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Row view cache for FeedItemAdapter. It is stored as the row's tag and read back when the row is
 * recycled.
 */
final class FeedItemHolder
{
	private ImageView imageView;
	private TextView textView;
	private RelativeLayout container;
	
	public final ImageView getImageView()
	{
		return this.imageView;
	}

	public final void setImageView( ImageView imageView )
	{
		this.imageView = imageView;
	}

	public final void setContainer( RelativeLayout container )
	{
		this.container = container;
	}

	public final void setTextView( TextView textView )
	{
		this.textView = textView;
	}

	public final TextView getTextView()
	{
		return this.textView;
	}

	public final RelativeLayout getContainer()
	{
		return this.container;
	}
}
