package in.my365.fragment;

import android.view.View;
import android.widget.ImageView;

import in.my365.b.AnimationSequence;
import in.my365.b.AnimationStep;

import java.util.Random;

final class CalendarFragment$3$1 implements Runnable {
	final CalendarFragment$3 outer;

	@Override
	public void run()
	{
		// random offsets of 100 to 199 pixels in either direction
		Random random = new Random();
		int left = random.nextInt(200);
		int right = random.nextInt(200);
		// Example: 40 becomes -160, while 150 stays 150.
		if (left < 100) left = left - 200;
		if (right < 100) right = right - 200;

		// An even flipCount animates the back image and an odd one the front. The count increments
		// after the pick, so the two alternate.
		final ImageView imageView = (outer.outer.flipCount % 2 == 0) ? (ImageView) outer.outer.backImage
			: (ImageView) outer.outer.frontImage;
		AnimationStep showStep = new AnimationStep();
		showStep.views = new View[] { imageView };
		AnimationStep slideStep = new CalendarFragment$4(outer.outer, left, right);
		slideStep.startDelay = 0;
		// A slide lasts nine seconds while flips arrive about every seven, so consecutive
		// animations overlap.
		slideStep.duration = 9000;
		slideStep.endDelay = 0;
		AnimationSequence sequence = new AnimationSequence(outer.outer.getActivity())
			.addSteps(new AnimationStep[] { showStep, slideStep })
			.setCallback(new CalendarFragment$5(outer.outer));
		outer.outer.flipCount++;
		sequence.start();
	}


	CalendarFragment$3$1(final CalendarFragment$3 this$0) {
		super();
		outer = this$0;
	}
}
