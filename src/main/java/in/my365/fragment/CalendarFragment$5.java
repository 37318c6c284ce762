package in.my365.fragment;

import in.my365.b.AnimationCallback;

/**
 * Completion callback for the slideshow sequence; it adds no behaviour of its own here.
 */
final class CalendarFragment$5 extends AnimationCallback {
	final CalendarFragment outer;

		CalendarFragment$5(final CalendarFragment this$0) {
			super();
			outer = this$0;
		}
}
