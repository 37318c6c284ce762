/*
 * Handles a freshly loaded User. If it is not blocked, it is saved and reported at once. Otherwise
 * the API deletes the block for id, and UnblockResponse finishes the job.
 */
package in.my365.d;

final class UnblockCallback extends ResultCallback
{
  final UserDao dao;
  private final ResultCallback callback;
  private final int id;
  
  UnblockCallback( UserDao dao, ResultCallback callback, int id )
  {
	this.dao = dao;
	this.callback = callback;
	this.id = id;
  }
  
  @Override
  public final void onSuccess(Object result)
  {
	User user = (User)result;
	if (!user.isBlocked())
	{
	  dao.save(user);
	  dao.notifySuccess(callback, user);
	}
	else
	{
	  dao.getApiClient().deleteBlock(id, new UnblockResponse(this, callback, user));
	}
  }
}
