/*
 * Empty abstract type that AnimationSequence stores as its end-of-run callback.
 */
package in.my365.b;

public abstract class AnimationCallback {
}
