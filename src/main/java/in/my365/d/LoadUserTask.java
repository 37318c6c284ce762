package in.my365.d;

import android.os.Handler;
import in.my365.network.ApiCallback;

final class LoadUserTask
  implements Runnable
{
  final UserCache2 cache;
  private final ResultCallback callback;
  private final int id;
  private final Handler handler;
  private final ApiCallback apiCallback;
  
  LoadUserTask(UserCache2 paramUserCache2, int id, ResultCallback callback, Handler handler, ApiCallback paramApiCallback)
  {
	cache = paramUserCache2;
	this.id = id;
	this.callback = callback;
	this.handler = handler;
	apiCallback = paramApiCallback;
  }
  
  @Override
  public final void run()
  {
	User user = cache.findById(id);
	
	if (cache.isStale(user))
	{
	  cache.postResult(callback, user, handler);
	  cache.getApiClient().getUser(id, apiCallback);
	}
	else
	{
	  cache.postSuccess(callback, user, handler);
	}
  }
}
