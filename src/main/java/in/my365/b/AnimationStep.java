package in.my365.b;

import android.view.View;
import android.view.animation.Animation;

/**
 * One step of an AnimationSequence. Returning null from createAnimation makes the sequence skip
 * the step and its delays.
 */
public class AnimationStep {

  /**
   * Views to animate.
   */
  public View[] views = null;

  /**
   * Start delay of this step.
   */
  public int startDelay = 0;

  /**
   * Duration of the animation.
   */
  public int duration = 0;

  /**
   * End delay of this step.
   */
  public int endDelay = 0;

  /**
   * Create a new animation.
   */
  protected Animation createAnimation() {
    return null;
  };

  /**
   * Callback for when this step finishes on a view.
   */
  protected void onViewFinished(View view) {};
}
