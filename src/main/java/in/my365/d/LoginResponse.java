/*
 * Handles the login reply. An error or an empty response body goes to the caller as an
 * ApiException, and success stores the screen name and password in prefStore and returns a User
 * holding only its id.
 */
package in.my365.d;

import in.my365.My365Application;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;

import java.util.HashMap;

final class LoginResponse extends ApiCallback
{
  final UserDao dao;
  private final ResultCallback callback;
  private final String password;
  private final String screenName;
  
  LoginResponse(UserDao dao, ResultCallback callback, String screenName, String password)
  {
	this.dao = dao;
	this.callback = callback;
	this.screenName = screenName;
	this.password = password;
  }
  
  @Override
  public final void onError(Throwable t)
  {
	dao.notifyError(callback, t);
  }
  
  @Override
  public final void onResponse(HashMap response)
  {
	dao.getApiClient();
	if (ApiClient.hasError(response))
	{
	  dao.notifyError(callback, new ApiException(response));
	}
	else
	{
	  dao.getApiClient();
	  HashMap userJson = (HashMap)ApiClient.getResponse(response);
	  if (userJson == null)
	  {
		dao.notifyError(callback, new ApiException(response));
	  }
	  else
	  {
		My365Application.prefStore.putString("screenname", screenName);
		My365Application.prefStore.putString("password", password);
		User user = new User();
		// id must arrive as an Integer; the record is not filled further and is not saved in the
		// dao.
		user.setId((Integer)userJson.get("id"));
		dao.notifySuccess(callback, user);
	  }
	}
  }
}
