package in.my365.d;

final class FollowCallback extends ResultCallback
{
  final UserCache2 cache;
  private final ResultCallback callback;
  private final int id;

  FollowCallback(UserCache2 paramUserCache2, ResultCallback callback, int id)
  {
	cache = paramUserCache2;
	this.callback = callback;
	this.id = id;
  }
  
  @Override
  public final void onError(Throwable error)
  {
	cache.notifyError(callback, error);
  }
  
  @Override
  public final void onSuccess(Object result)
  {
	User user = (User)result;
	if (user.isFollowing())
	{
	  cache.save(user);
	  cache.notifySuccess(callback, user);
	}
	else if (user.isPublicAccount())
	{
	  cache.getApiClient().follow(id, new FollowResponse(this, callback, user));
	}
	else if (user.isRequestSent())
	{
	  cache.save(user);
	  cache.notifySuccess(callback, user);
	}
	else
	{
	  cache.getApiClient().sendFollowRequest(id, new FollowRequestResponse(this, callback, user));
	}
  }
}
