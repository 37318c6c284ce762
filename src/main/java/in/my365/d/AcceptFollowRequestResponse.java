/*
 * Finishes an accepted follow request: an errored reply goes to notifyError, otherwise local user
 * state is updated and the caller gets success with a null result.
 */
package in.my365.d;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;
import in.my365.util.UserSession;

import java.util.HashMap;

final class AcceptFollowRequestResponse extends ApiCallback
{
	final AcceptFollowRequestCallback parent;
	private final ResultCallback callback;
	private final User record;
	private final int id;

	AcceptFollowRequestResponse (AcceptFollowRequestCallback parent, ResultCallback callback, User record, int id)
	{
		this.parent = parent;
		this.callback = callback;
		this.record = record;
		this.id = id;
	}
	
	@Override
	public final void onError(Throwable t)
	{
		parent.dao.notifyError (callback, t);
	}
	
	@Override
	public final void onResponse (HashMap response)
	{
		parent.dao.getApiClient ();

		if (ApiClient.hasError (response))
		{
			parent.dao.notifyError (callback, new ApiException (response));
		}
		else
		{
			
			// The follower count is bumped for the signed-in user's id, and that user is reloaded
			// by screen name.
			parent.dao.addFollowerCount(UserSession.getInstance().getUserId());

			parent.dao.loadUserByScreenName (UserSession.getInstance().getScreenName(), new SaveReloadedUserCallback (this));
			
			// The loaded user gains one following and loses its request flag, and its id leaves
			// the request cache before it is saved.
			record.setFollowingCount (1 + record.getFollowingCountValue ());
			record.setRequestReceived (Boolean.valueOf (false));
			FollowRequestCache.getInstance().removeId (id);
			parent.dao.save (record);
			parent.dao.notifySuccess (callback, null);
		}
	}
	
}
