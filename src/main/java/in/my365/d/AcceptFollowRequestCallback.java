/*
 * Takes a loaded User, then asks the API to accept the follow request for the stored id, with
 * AcceptFollowRequestResponse handling the reply.
 */
package in.my365.d;

final class AcceptFollowRequestCallback
		extends ResultCallback
{
	final UserDao dao;
	private final int id;
	private final ResultCallback callback;

	AcceptFollowRequestCallback (UserDao dao, int id, ResultCallback callback)
	{
		this.dao = dao;
		this.id = id;
		this.callback = callback;
	}
	
	@Override
	public final void onSuccess(final Object result)
	{
		final User r = (User)result;
		dao.getApiClient ().acceptFollowRequest (id, new AcceptFollowRequestResponse (this, callback, r, id));
	}
	
}
