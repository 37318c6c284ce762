package in.my365.d;

final class UnfollowCallback extends ResultCallback
{
  final UserCache2 cache;
  private final int id;
  private final ResultCallback callback;
  
  UnfollowCallback(UserCache2 paramUserCache2, int id, ResultCallback resultCallback)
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
	  cache.getApiClient().deleteFollowRequest(id, new DeleteFollowRequestResponse(this, callback, user));
	}
	else if (!user.isFollowing())
	{
	  cache.save(user);
	  cache.notifySuccess(callback, user);
	}
	else
	{
	  cache.getApiClient().unfollow(id, new UnfollowResponse(this, callback, user));
	}
  }
}
