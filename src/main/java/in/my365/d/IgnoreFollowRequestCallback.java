package in.my365.d;

final class IgnoreFollowRequestCallback
  extends ResultCallback
{
	final UserCache2 cache;
  private final ResultCallback callback;
  private final int id;
  
  IgnoreFollowRequestCallback(UserCache2 paramUserCache2, int id, ResultCallback callback)
  {
	cache = paramUserCache2;
	this.id = id;
	this.callback = callback;
  }
  
  @Override
  public final void onSuccess(final Object result)
  {
	cache.getApiClient().ignoreFollowRequest(id, new IgnoreFollowRequestResponse(this, callback, id));
  }
}
