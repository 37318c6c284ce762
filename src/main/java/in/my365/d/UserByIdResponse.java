/*
 * Turns an API reply for one user into a User, stores it through UserDao and reports the outcome
 * to the caller's ResultCallback with the given Handler. onResponse reads the "response" map. When
 * that map is missing, an error is posted; otherwise the built user is time-stamped, saved and
 * then passed to postSuccess.
 */
package in.my365.d;

import android.os.Handler;
import in.my365.network.ApiCallback;

import java.util.Date;
import java.util.HashMap;

final class UserByIdResponse
  extends ApiCallback
{
  final UserDao dao;
  private final ResultCallback callback;
  private final Handler handler;
  
  UserByIdResponse(UserDao dao, ResultCallback callback, Handler handler)
  {
	this.dao = dao;
	this.callback = callback;
	this.handler = handler;
  }
  
  @Override
  public final void onResponse(HashMap result)
  {
	User user = null;
	// A reply with no "response" entry leaves user null, so the error branch below runs with a
	// bare Exception.
	HashMap userJson = (HashMap)result.get("response");
	if (userJson != null)
	{
	  user = new User();
	  user.setId((Integer)userJson.get("id"));
	  user.setScreenName(userJson.get("screen_name").toString());
	  user.setThumbnail(userJson.get("thumbnail").toString());
	  // A status equal to "public" in any case, such as "PUBLIC", marks a public account; every
	  // other value gives false.
	  user.setPublicAccount(Boolean.valueOf(userJson.get("status").toString().equalsIgnoreCase("public")));
	  user.setFollowing((Boolean)userJson.get("follow"));
	  user.setBlocked((Boolean)userJson.get("block"));
	  user.setRequestSent((Boolean)userJson.get("request"));
	  user.setRequestReceived((Boolean)userJson.get("requested"));
	  user.setOfficial((Boolean)userJson.get("official"));
	  user.setPremium((Boolean)userJson.get("premium"));
	  user.setDiaryCount((Integer)userJson.get("diary_count"));
	  user.setFollowingCount((Integer)userJson.get("following_count"));
	  user.setFollowerCount((Integer)userJson.get("follower_count"));
	  user.setDescription(userJson.get("description").toString());
	  user.setUrl(userJson.get("url").toString());
	}
	
	if (user == null)
	{
	  dao.postError(callback, new Exception(), handler);
	}
	else
	{
	  // UserDao.isStale measures expiry from the fetch time stamped here.
	  user.setLocalCreated(new Date());
	  dao.save(user);
	  dao.postSuccess(callback, user, handler);
	}
  }
}
