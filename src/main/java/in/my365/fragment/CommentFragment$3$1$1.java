package in.my365.fragment;

import android.graphics.drawable.Drawable;

/**
 * Runs on the UI thread, since the view may only be changed on the thread that owns it.
 */
final class CommentFragment$3$1$1 implements Runnable
{
	final CommentFragment$3$1 outer;
	private final CommentRowHolder holder;
	private final Drawable drawable;
	CommentFragment$3$1$1(final CommentFragment$3$1 this$0, final CommentRowHolder holder, final Drawable drawable)
	{
		super();

		outer = this$0;

		this.holder = holder;

		this.drawable = drawable;
	}


	@Override
	public void run()
	{
		holder.thumbnail.setImageDrawable(drawable);
	}
}
