package in.my365.util;

import java.util.HashMap;

/**
 * Callback base class whose methods do nothing. Subclass and override as needed.
 *
 */
public class NoOpCallback {

	/**
	 * Called with a result map.
	 */
	public void onResult(HashMap result) {
		// no-op
	}

	/**
	 * Called without arguments.
	 */
	public void onFinish() {
		// no-op
	}
}
