/*
 * Passes a registration id to the current screen's ApiClient for unregistration with a plain
 * ApiCallback; with no current screen nothing happens.
 */
package in.my365.gcm;

import in.my365.My365Application;
import in.my365.c.MainScreen;
import in.my365.network.ApiCallback;

public final class GcmUnregistration {

    public static void unregister(final String registrationId) {
        MainScreen currentActivity = (MainScreen) My365Application
                .getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.getApiClient().unregisterToken(
                    registrationId, new ApiCallback());
        }
    }
}
