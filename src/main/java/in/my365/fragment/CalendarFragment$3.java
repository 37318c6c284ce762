package in.my365.fragment;

import android.os.Handler;

/**
 * Posts one flip to the UI thread, then waits up to seven one-second pauses. The first flip is
 * posted before the flag is checked at all.
 */
final class CalendarFragment$3 implements Runnable {
	final CalendarFragment outer;
	private final Handler handler;

	@Override
	public void run() {
		int i = 0;
		while (true) {
			String loopInfo = "i: " + i;

			// enqueue a message to UI thread
			handler.post(new CalendarFragment$3$1(this));

			try {
				// wait up to seven seconds before the next flip, stopping early when the slideshow ends
				int j = 0;
				while (j < 7) {
					if (outer.slideshowRunning == false) {
						break;
					}
					outer.pauseBriefly();
					j++;
				}
			} catch (Exception ignored) { }

			// Checked after the wait, so a stop takes effect before the next flip is posted.
			if (this.outer.slideshowRunning == false) {
				break;
			}
			i++;
		}
	}


	CalendarFragment$3(final CalendarFragment this$0, final Handler handler) {
		super();
		outer = this$0;
		this.handler = handler;
	}
}
