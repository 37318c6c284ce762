package in.my365.d;

final class UserCache2$12 extends ResultCallback
{
  final UserCache2 cache;
  private final int id;
  private final ResultCallback callback;
  
  UserCache2$12(UserCache2 paramUserCache2, int id, ResultCallback resultCallback)
  {
	cache = paramUserCache2;
	this.id = id;
	callback = resultCallback;
  }
  
  @Override
  public final void onSuccess(Object result)
  {
	User user = (User)result;
	
	if ((!user.isFollowing()) && (user.isRequestSent()))
	{
	  cache.getApiClient().deleteFollowRequest(id, new UserCache2$12$1(this, callback, user));
	}
	else if (!user.isFollowing())
	{
	  cache.save(user);
	  cache.notifySuccess(callback, user);
	}
	else
	{
	  cache.getApiClient().unfollow(id, new UserCache2$12$2(this, callback, user));
	}
  }
}
