/*
 * Once the step it is passed to succeeds, it ignores that result and asks the server to ignore the
 * follow request for id.
 */
package in.my365.d;

final class IgnoreFollowRequestCallback
  extends ResultCallback
{
	final UserDao dao;
  private final ResultCallback callback;
  private final int id;
  
  IgnoreFollowRequestCallback(UserDao dao, int id, ResultCallback callback)
  {
	this.dao = dao;
	this.id = id;
	this.callback = callback;
  }
  
  @Override
  public final void onSuccess(final Object result)
  {
	dao.getApiClient().ignoreFollowRequest(id, new IgnoreFollowRequestResponse(this, callback, id));
  }
}
