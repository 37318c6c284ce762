package in.my365.d;

final class BlockCallback
  extends ResultCallback
{
  final UserCache2 cache;
  private final ResultCallback callback;
  private final int id;
  
  BlockCallback(UserCache2 paramUserCache2, ResultCallback callback, int id)
  {
	cache = paramUserCache2;
	this.callback = callback;
	this.id = id;
  }
  
  @Override
  public final void onSuccess(Object result)
  {
	User user = (User)result;
	
	if (user.isBlocked())
	{
	  cache.save(user);
	  cache.notifySuccess(callback, user);
	}
	else
	{
	  cache.getApiClient().block(id, new BlockResponse(this, callback, user));
	}
  }
}
