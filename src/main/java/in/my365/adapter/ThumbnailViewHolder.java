/*
 * Plain view cache for a row with an image, a text label and a progress bar. Each view is set once
 * through its setter and read through its getter, so the holder can be kept in a row's tag like
 * the other holders.
 */
package in.my365.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ThumbnailViewHolder
{
	private ImageView imageView;
	private TextView textView;
	private ProgressBar progressBar;

	/**
	 * May return null when no progress bar was set.
	 */
	public final ProgressBar getProgressBar()
	{
		return this.progressBar;
	}

	public final void setImageView( ImageView imageView )
	{
		this.imageView = imageView;
	}

	public final void setProgressBar( ProgressBar progressBar )
	{
		this.progressBar = progressBar;
	}

	public final void setTextView( TextView textView )
	{
		this.textView = textView;
	}

	public final ImageView getImageView()
	{
		return imageView;
	}

	public final TextView getTextView()
	{
		return this.textView;
	}
}
