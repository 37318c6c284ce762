/*
 * Ignores the unregister response and any error, and only clears cookies once the request ends.
 */
package in.my365.network;

import java.util.HashMap;

final class UnregisterCallback extends ApiCallback {
	final ApiClient apiClient;

	UnregisterCallback(ApiClient apiClient) {
        this.apiClient = apiClient;
    }
    
	@Override
	public final void onResponse(HashMap response) {
	}
	
	@Override
	public final void a(Throwable error) {
	}

	/**
	 * Replaces the base version, so onComplete, onFinish and onStart are not called.
	 */
	@Override
	public final void b(){
		BaseApiClient.clearCookies();
	}
	
}
