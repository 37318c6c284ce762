/*
 * Receives a freshly loaded User and decides how to follow it. An already followed or already
 * requested user is just saved and reported. A public account gets a direct follow call, and any
 * other account gets a follow request, each answered by its own response class.
 */
package in.my365.d;

final class FollowCallback extends ResultCallback
{
  final UserDao dao;
  private final ResultCallback callback;
  private final int id;

  FollowCallback(UserDao dao, ResultCallback callback, int id)
  {
	this.dao = dao;
	this.callback = callback;
	this.id = id;
  }
  
  @Override
  public final void onError(Throwable error)
  {
	dao.notifyError(callback, error);
  }
  
  @Override
  public final void onSuccess(Object result)
  {
	User user = (User)result;
	if (user.isFollowing())
	{
	  dao.save(user);
	  dao.notifySuccess(callback, user);
	}
	else if (user.isPublicAccount())
	{
	  dao.getApiClient().follow(id, new FollowResponse(this, callback, user));
	}
	else if (user.isRequestSent())
	{
	  dao.save(user);
	  dao.notifySuccess(callback, user);
	}
	else
	{
	  dao.getApiClient().sendFollowRequest(id, new FollowRequestResponse(this, callback, user));
	}
  }
}
