/*
 * Handles the reply to ignoring a follow request. Errors go to the caller through the dao, and
 * success drops the id from FollowRequestCache and reports null.
 */
package in.my365.d;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;

import java.util.HashMap;

final class IgnoreFollowRequestResponse extends ApiCallback
{
  final IgnoreFollowRequestCallback parent;
  private final ResultCallback callback;
  private final int id;
  
  IgnoreFollowRequestResponse(IgnoreFollowRequestCallback parent, ResultCallback callback, int id)
  {
	this.parent = parent;
	this.callback = callback;
	this.id = id;
  }
  
  @Override
  public final void onError(Throwable error)
  {
	parent.dao.notifyError(callback, error);
  }
  
  @Override
  public final void onResponse(HashMap response)
  {
	parent.dao.getApiClient();
	if (ApiClient.hasError(response))
	{
	  parent.dao.notifyError(callback, new ApiException(response));
	}
	else
	{
	  // Only the cached id list changes; the user record held by the dao is left as it is.
	  FollowRequestCache.getInstance().removeId(id);
	  parent.dao.notifySuccess(callback, null);
	}
  }
}
