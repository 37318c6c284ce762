/*
 * Handles the reply to a follow request sent from FollowCallback for a non-public account. Errors
 * go to the caller through the dao, and success marks the request as sent, saves the record and
 * returns it.
 */
package in.my365.d;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;

import java.util.HashMap;

final class FollowRequestResponse extends ApiCallback
{
  final FollowCallback parent;
  private final ResultCallback callback;
  private final User record;
  
  FollowRequestResponse(FollowCallback parent, ResultCallback callback, User record)
  {
	this.parent = parent;
	this.callback = callback;
	this.record = record;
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
	  record.setRequestSent(Boolean.valueOf(true));
	  parent.dao.save(record);
	  parent.dao.notifySuccess(callback, record);
	}
  }
}
