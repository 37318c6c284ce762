package in.my365.d;

import android.os.Handler;
import in.my365.network.ApiCallback;

final class LoadUserByScreenNameTask implements Runnable
{
  final UserCache2 cache;
  private final ApiCallback apiCallback;
  private final String screenName;
  private final Handler handler;
  private final ResultCallback callback;
  
  LoadUserByScreenNameTask(UserCache2 paramUserCache2, String screenName, ResultCallback callback, Handler handler, ApiCallback paramApiCallback)
  {
	cache = paramUserCache2;
	this.screenName = screenName;
	this.callback = callback;
	this.handler = handler;
	apiCallback = paramApiCallback;
  }
  
  @Override
  public final void run()
  {
	User user = cache.findByScreenName(screenName);
	if (cache.isStale(user))
	{
	  cache.postResult(callback, user, handler);
	  cache.getApiClient().getUserByScreenName(screenName, apiCallback);
	}
	else
	{
	  cache.postSuccess(callback, user, handler);
	}
  }
}
