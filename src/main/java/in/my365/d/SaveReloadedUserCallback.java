/*
 * On success, saves the delivered User through the DAO reached via the parent chain, and forwards
 * nothing further.
 */
package in.my365.d;

final class SaveReloadedUserCallback extends ResultCallback
{
	final AcceptFollowRequestResponse parent;

	SaveReloadedUserCallback (AcceptFollowRequestResponse parent)
	{
		this.parent = parent;
	}
	
	@Override
	public final void onSuccess(Object result)
	{
		final User u = (User)result;

		parent.parent.dao.save (u);
	}
	
}
