package in.my365.fragment;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import in.my365.b.AnimationStep;
import in.my365.util.BitmapRecycler;
import in.my365.util.ImageLoadTask;

import java.util.Random;

/**
 * Slides a cover image by (deltaX, deltaY) pixels while it fades out. When the slide finishes, the
 * image is refilled with another random photo.
 */
final class CalendarFragment$4 extends AnimationStep {
	final CalendarFragment outer;
	private final int deltaX;
	private final int deltaY;

	@Override
	protected Animation createAnimation() {
		Animation translationAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
			TranslateAnimation.ABSOLUTE, deltaX, TranslateAnimation.ABSOLUTE, 0,
			TranslateAnimation.ABSOLUTE, deltaY);
		translationAnimation.setInterpolator(new LinearInterpolator());

		Animation fadeoutAnimation = new AlphaAnimation(1.0f, 0f);
		// A factor of 10 makes the alpha fall with t^20, so at half time the image is still almost
		// fully opaque. It then fades quickly at the end.
		fadeoutAnimation.setInterpolator(new AccelerateInterpolator(10.0f));

		// false lets each child keep its own interpolator.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(translationAnimation);
		set.addAnimation(fadeoutAnimation);

		return set;
	}

	@Override
	protected void onViewFinished(View imageView) {
		BitmapRecycler.recycle((ImageView) imageView);
		// A calendar reload since this step started rebuilt or hid the cover: the view has left it.
		if (imageView != outer.frontImage && imageView != outer.backImage) {
			return;
		}

		Random r = new Random();
		r.nextInt(outer.photoPaths.size());
		// photoPaths must not be empty, since nextInt(0) throws.
		int rndIndex = r.nextInt(outer.photoPaths.size());
		// The other image comes to the front while this one reloads behind it.
		if (((ImageView) imageView) == outer.frontImage) {
			outer.backImage.bringToFront();
		} else {
			outer.frontImage.bringToFront();
		}

		ImageLoadTask.load(outer.getAppContext(), (String) outer.photoPaths.get(rndIndex), (ImageView) imageView, null);
	}


	CalendarFragment$4(final CalendarFragment this$0, final int deltaX, final int deltaY) {
		super();

		outer = this$0;

		this.deltaX = deltaX;

		this.deltaY = deltaY;
	}
}
