/*
 * Checked exception that holds the server's error response map; getErrorMessage asks ApiHelper to
 * extract the message from it.
 */
package in.my365.d;

import in.my365.network.ApiHelper;

import java.util.HashMap;

public final class ApiException extends Exception {

	private HashMap response = null;

	public ApiException() {

	}

	public ApiException(HashMap response) {
		this.response = response;
	}

	public final String getErrorMessage() {
		return ApiHelper.getErrorMessage(this.response);
	}

}
