package in.my365.d;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient2;
import in.my365.util.UserSession;

import java.util.HashMap;

final class UnfollowResponse extends ApiCallback
{
  final UnfollowCallback parent;
  private final ResultCallback callback;
  private final User record;

  UnfollowResponse(UnfollowCallback parent, ResultCallback callback, User record)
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
	  parent.cache.addFollowingCount(UserSession.getInstance().getUserId(), -1);
	  record.setFollowerCount(Integer.valueOf(-1 + record.getFollowerCountValue()));
	  record.setFollowing(Boolean.valueOf(false));
	  parent.cache.save(record);
	  parent.cache.notifySuccess(callback, record);
	}
  }
}
