package in.my365.util;

import android.os.AsyncTask;

/**
 * A task whose work runs off the UI thread and whose results come back on it, with a no-argument
 * doInBackground and cancel.
 */
public abstract class BackgroundTask extends AsyncTask<String, Object, Object> {

	protected abstract Object doInBackground();

	@Override
	protected final Object doInBackground(String... params) {
		return doInBackground();
	}

	public final void cancel() {
		cancel(true);
	}
}
