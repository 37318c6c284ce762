package in.my365.b;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays steps one after another on a single background thread, starting each view's animation on
 * the UI thread.
 */
public final class AnimationSequence {

  /**
   * Activity.
   */
  private Activity activity = null;

  /**
   * Stored animations.
   */
  private List steps = new ArrayList();

  /**
   * Callback after all animations played.
   */
  AnimationCallback callback = null;

  /**
   * Views the animation is being played on.
   */
  private ArrayList views = new ArrayList();

  /**
   * Current animantion index.
   */
  private int index = 0;

  /**
   * Whether the sequence is playing.
   */
  private boolean running;

  /**
   * Executor service to handle delays.
   */
  private ExecutorService executor = null;

  /**
   * Create a new instance of AnimationSequence.
   * 
   * @param activity Activity on which to run the animations.
   */
  public AnimationSequence(Activity activity) {
    this.activity = activity;
  }

  /**
   * Play the current animation.
   */
  private void playCurrentStep() {
    // With no steps added, get(0) throws IndexOutOfBoundsException on start.
    final AnimationStep step = (AnimationStep) steps.get(index);

    // A step with null views reuses the views of the step before it.
    if (step.views != null) {
      views.clear();

      for (View v : step.views) {
        views.add(v);
      }
    }

    final Animation animation = step.createAnimation();
    if (animation != null) {
      // Runs on the executor so the sleeps in runStep keep off the UI thread.
      executor.execute(new Runnable() {
        public final void run() {
          runStep(step, animation);
        }
      });
    } else {
      // A step without an animation advances at once; its delays are not applied.
      advance();
    }
  }

  private void advance() {
    // After the last step running is cleared, so start can replay the sequence.
    if (index == steps.size() - 1) {
      activity.runOnUiThread(new Runnable() {
        public final void run() {
          if (callback != null) {
            AnimationCallback current = callback;
          }
        }
      });

      running = false;
      // The run's thread ends once this last step returns; a new start makes a new one.
      executor.shutdown();
    } else {
      index++;
      playCurrentStep();
    }
  }

  /**
   * Set callback to use.
   * 
   * @param callback
   * @return This object.
   */
  public final AnimationSequence setCallback(AnimationCallback callback) {
    this.callback = callback;
    return this;
  }

  /**
   * Stores the specified animations for later playing.
   * 
   * @param steps Step(s) to store.
   * @return This object.
   */
  public final AnimationSequence addSteps(AnimationStep... steps) {
    for (AnimationStep step : steps) {
      this.steps.add(step);
    }

    return this;
  }

  /**
   * Start playing the animation(s)
   */
  public final void start() {
    if (!running) {
      running = true;
      // A new single-thread executor per start keeps the steps of one run in order.
      executor = Executors.newSingleThreadExecutor();
      index = 0;
      
      playCurrentStep();
    }
  }

  protected final void runStep(final AnimationStep step, final Animation animation) {
    // apply start delay
    if (step.startDelay > 0) {
      // An interrupt only cuts the delay short; the step still continues.
      try {
        Thread.sleep(step.startDelay);
      } catch (InterruptedException e) {
      }
    }

    if (step.duration > 0) {
      animation.setDuration(step.duration);
    }

    // Fill after keeps each view in its end state once the animation stops.
    animation.setFillEnabled(true);
    animation.setFillAfter(true);
    for (final View view : (ArrayList<View>) views) {
      activity.runOnUiThread(new Runnable() {
        public final void run() {
          // play animation
          view.startAnimation(animation);
        }
      });
    }

    // wait for the animation to play
    try {
      // Waits step.duration, not the animation's own length; with duration 0 the end delay follows
      // at once.
      Thread.sleep(step.duration);
    } catch (InterruptedException e) {
    }

    // apply end delay
    if (step.endDelay > 0) {
      try {
        Thread.sleep(step.endDelay);
      } catch (InterruptedException e) {
      }
    }

    for (final View view : (ArrayList<View>) views) {
      activity.runOnUiThread(new Runnable() {
        public final void run() {
          // callback of step
          step.onViewFinished(view);
        }
      });
    }

    // Called on the executor thread, so each following step is started from here.
    advance();
  }

}
