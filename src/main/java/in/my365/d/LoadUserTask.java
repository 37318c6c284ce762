/*
 * Follows the same flow as the screen-name task but is keyed by user id. A fresh cached user is
 * posted as a success, while a stale one is posted through postResult before getUser() is called
 * with apiCallback.
 */
package in.my365.d;

import android.os.Handler;
import in.my365.network.ApiCallback;

final class LoadUserTask
  implements Runnable
{
  final UserDao dao;
  private final ResultCallback callback;
  private final int id;
  private final Handler handler;
  private final ApiCallback apiCallback;
  
  LoadUserTask(UserDao dao, int id, ResultCallback callback, Handler handler, ApiCallback apiCallback)
  {
	this.dao = dao;
	this.id = id;
	this.callback = callback;
	this.handler = handler;
	this.apiCallback = apiCallback;
  }
  
  @Override
  public final void run()
  {
	User user = dao.findById(id);
	
	if (dao.isStale(user))
	{
	  dao.postResult(callback, user, handler);
	  dao.getApiClient().getUser(id, apiCallback);
	}
	else
	{
	  dao.postSuccess(callback, user, handler);
	}
  }
}
