/*
 * Holds the advertising ID and limit flag in static fields and fills them on a background thread.
 * initialize must run on the main thread: it binds a Handler there, starts a thread that calls
 * AdvertisingIdClientUtil.execute, then posts the callback back through that Handler.
 */
package jp.co.cyberagent.adtech.idfa;

import android.os.Handler;
import android.os.Looper;

public class Idfa {

	public static String idfa = null;
	/**
	 * Starts true, so readers before the lookup finishes see tracking as limited.
	 */
	public static boolean limit = true;

	public interface Listener {
		void onIDFAReady(String idfa, boolean limit);
	}

	/**
	 * Returns false only when handler is null; a null runnable with a handler still returns true.
	 */
	protected static boolean done(final Handler handler, final Runnable runnable) {
		
		if(handler == null) {
			return false;
		} else if (runnable != null) {
			handler.post(runnable);
		}
		return true;
	}

	protected static boolean done(final Handler handler, final Listener listener) {
		if(handler == null || listener == null) {
			return false;
		}
		
		final Runnable post = new Runnable() {
			@Override
			public void run() {
				// Reads the fields when the posted task runs, after process has set them.
				listener.onIDFAReady(idfa, limit);
			}
		};
		
		return done(handler, post);
	}

	public static void initialize() {
		initialize((Listener) null);
	}
	
	public static boolean initialize(final Runnable runnable) {
		
		// The no-argument Handler binds to the calling thread's looper, so this check keeps
		// callbacks on the main thread.
		if(Looper.myLooper() != Looper.getMainLooper()) {
			return false;
		}
		
		final Handler handler = new Handler();
		final Runnable process = new Runnable() {
			@Override
			public void run() {
				process();

				if (runnable != null) {
					done(handler, runnable);
				}
			}
		};
		
		new Thread(process).start();
		return true;
	}

	public static boolean initialize(final Listener listener) {
		if(Looper.myLooper() != Looper.getMainLooper()) {
			return false;
		}
		
		final Handler handler = new Handler();
		final Runnable process = new Runnable() {
			@Override
			public void run() {
				process();

				if (listener != null) {
					done(handler, listener);
				}
			}
		};

		new Thread(process).start();
		return true;
	}

	protected static boolean process() {
		return AdvertisingIdClientUtil.execute();
	}

	public static void setIdfa(final String idfa) {
		Idfa.idfa = idfa;
	}

	public static void setLimit(final boolean limit) {
		Idfa.limit = limit;
	}

}
