package in.my365.d;

final class UserCache2$13
  extends ResultCallback
{
  final UserCache2 cache;
  private final ResultCallback callback;
  private final int id;
  
  UserCache2$13(UserCache2 paramUserCache2, ResultCallback callback, int id)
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
	  cache.getApiClient().block(id, new UserCache2$13$1(this, callback, user));
	}
  }
}
