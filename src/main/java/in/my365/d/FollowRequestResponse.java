package in.my365.d;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient2;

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
	parent.cache.notifyError(callback, error);
  }
  
  @Override
  public final void onResponse(HashMap response)
  {
	parent.cache.getApiClient();
	if (ApiClient2.hasError(response))
	{
	  parent.cache.notifyError(callback, new ApiException(response));
	}
	else
	{
	  record.setRequestSent(Boolean.valueOf(true));
	  parent.cache.save(record);
	  parent.cache.notifySuccess(callback, record);
	}
  }
}
