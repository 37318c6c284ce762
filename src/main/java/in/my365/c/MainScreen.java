/*
 * Contract for a screen that shows or hides a loading state, shows messages, and supplies its
 * preferences and API client.
 */
package in.my365.c;

import in.my365.network.ApiClient;
import in.my365.util.SecurePrefs;

public interface MainScreen {

  public abstract void showLoading();

  public abstract void hideLoading();

  public abstract void showMessage(String message);

  public abstract SecurePrefs getPreferences();

  public abstract ApiClient getApiClient();

}
