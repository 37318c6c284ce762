/*
 * Looks a user up by screen name in the dao. When isStale says so, it posts the cached value
 * through postResult and then asks the server, whose reply goes to the supplied apiCallback.
 * Otherwise it posts the cached user as a success.
 */
package in.my365.d;

import android.os.Handler;
import in.my365.network.ApiCallback;

final class LoadUserByScreenNameTask implements Runnable
{
  final UserDao dao;
  private final ApiCallback apiCallback;
  private final String screenName;
  private final Handler handler;
  private final ResultCallback callback;
  
  LoadUserByScreenNameTask(UserDao dao, String screenName, ResultCallback callback, Handler handler, ApiCallback apiCallback)
  {
	this.dao = dao;
	this.screenName = screenName;
	this.callback = callback;
	this.handler = handler;
	this.apiCallback = apiCallback;
  }
  
  @Override
  public final void run()
  {
	User user = dao.findByScreenName(screenName);
	if (dao.isStale(user))
	{
	  dao.postResult(callback, user, handler);
	  dao.getApiClient().getUserByScreenName(screenName, apiCallback);
	}
	else
	{
	  dao.postSuccess(callback, user, handler);
	}
  }
}
