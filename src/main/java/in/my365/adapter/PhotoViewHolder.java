/*
 * Caches a photo cell's image view and progress bar; PhotoGridAdapter stores it as the cell's tag
 * and reads it back when the cell is recycled.
 */
package in.my365.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;

final class PhotoViewHolder
{
	private ImageView imageView;
	private ProgressBar progressBar;
	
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

	public final ImageView getImageView()
	{
		return imageView;
	}	
}
