/*
 * Picks the undo step from the loaded User. A request that was sent but is not yet followed is
 * withdrawn. A user who is not followed is only saved and reported. A followed user is unfollowed
 * through the API.
 */
package in.my365.d;

final class UnfollowCallback extends ResultCallback
{
  final UserDao dao;
  private final int id;
  private final ResultCallback callback;
  
  UnfollowCallback(UserDao dao, int id, ResultCallback resultCallback)
  {
	this.dao = dao;
	this.id = id;
	callback = resultCallback;
  }
  
  @Override
  public final void onSuccess(Object result)
  {
	User user = (User)result;
	
	// This check must come before the plain not-following branch, because both cases have
	// following false.
	if ((!user.isFollowing()) && (user.isRequestSent()))
	{
	  dao.getApiClient().deleteFollowRequest(id, new DeleteFollowRequestResponse(this, callback, user));
	}
	else if (!user.isFollowing())
	{
	  dao.save(user);
	  dao.notifySuccess(callback, user);
	}
	else
	{
	  dao.getApiClient().unfollow(id, new UnfollowResponse(this, callback, user));
	}
  }
}
