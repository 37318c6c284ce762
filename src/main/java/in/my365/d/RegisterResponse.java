package in.my365.d;

import in.my365.My365Application;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient2;

import java.util.HashMap;

final class RegisterResponse
  extends ApiCallback
{
  final UserCache2 cache;
  private final ResultCallback callback;
  private final String password;
  private final String screenName;
  
  RegisterResponse(UserCache2 paramUserCache2, ResultCallback callback, String screenName, String password)
  {
	cache = paramUserCache2;
	this.callback = callback;
	this.screenName = screenName;
	this.password = password;
  }
  
  @Override
  public final void onError(Throwable t)
  {
	cache.notifyError(callback, t);
  }
  
  @Override
  public final void onResponse(HashMap response)
  {
	cache.getApiClient();
	if (ApiClient2.hasError(response))
	{
	  cache.notifyError(callback, new ApiException(response));
	}
	else
	{
	  cache.getApiClient();
	  HashMap localHashMap = (HashMap)ApiClient2.getResponse(response);
	  if (localHashMap == null) {
		  cache.notifyError(callback, new ApiException(response));
	  } else {
		My365Application.prefStore.putString("screenname", screenName);
		My365Application.prefStore.putString("password", password);
		User user = new User();
		user.setId((Integer)localHashMap.get("id"));
		cache.notifySuccess(callback, user);
		}
	}
  }
}
