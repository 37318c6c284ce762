package in.my365.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import in.my365.My365Application;
import in.my365.activity.MyActivity;
import in.my365.util.AppStorage;
import in.my365.util.BitmapRecycler;

import java.io.FileOutputStream;

/**
 * Loads the thumbnail, hands it to the UI thread while the screen is still shown, then stores it
 * as a JPEG at quality 100 and closes the file. The "user_local_icon" flag is set only after the
 * compress call returns without throwing. Any failure leaves it unset, so the next view fetches
 * the user again.
 */
final class CommentFragment$3$1 implements Runnable {
	final CommentFragment$3 outer;
	private final String thumbnailUrl;
	private final CommentRowHolder holder;

	@Override
	public void run()
	{
		final Drawable drawable = BitmapRecycler.loadDrawable(thumbnailUrl);
		// The screen may have been left during the download; the thumbnail is still stored below.
		final MyActivity activity = outer.outer.getMyActivity();
		if (activity != null) {
			activity.runOnUiThread(new CommentFragment$3$1$1(this, holder, drawable));
		}

		try (FileOutputStream out = new FileOutputStream(AppStorage.getFile("icon", "user_thumbnail.jpg"))) {
			((BitmapDrawable)drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
			My365Application.prefStore.putBoolean("user_local_icon", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	CommentFragment$3$1(final CommentFragment$3 this$0, final String thumbnailUrl, final CommentRowHolder holder)
	{

		super();

		outer = this$0;

		this.thumbnailUrl = thumbnailUrl;

		this.holder = holder;
	}
}
