package in.my365.d;

import android.os.Handler;
import in.my365.network.ApiCallback;

import java.util.Date;
import java.util.HashMap;

final class UserByScreenNameResponse extends ApiCallback
{
  final UserDao dao;
  private final Handler handler;
  private final ResultCallback callback;
  
  UserByScreenNameResponse(UserDao dao, ResultCallback callback, Handler handler)
  {
	this.dao = dao;
	this.callback = callback;
	this.handler = handler;
  }
  
  @Override
  public final void onResponse(HashMap response)
  {
	HashMap localHashMap = (HashMap)response.get("response");
	User user;
	
	if (localHashMap == null)
	{
	  user = null;
	}
	else
	{
	  user = new User();
	  user.setId((Integer)localHashMap.get("id"));
	  user.setScreenName(localHashMap.get("screen_name").toString());
	  user.setThumbnail(localHashMap.get("thumbnail").toString());
	  user.setPublicAccount(Boolean.valueOf(localHashMap.get("status").toString().equalsIgnoreCase("public")));
	  user.setFollowing((Boolean)localHashMap.get("follow"));
	  user.setBlocked((Boolean)localHashMap.get("block"));
	  user.setRequestSent((Boolean)localHashMap.get("request"));
	  user.setRequestReceived((Boolean)localHashMap.get("requested"));
	  user.setOfficial((Boolean)localHashMap.get("official"));
	  user.setPremium((Boolean)localHashMap.get("premium"));
	  user.setDiaryCount((Integer)localHashMap.get("diary_count"));
	  user.setFollowingCount((Integer)localHashMap.get("following_count"));
	  user.setFollowerCount((Integer)localHashMap.get("follower_count"));
	  user.setDescription(localHashMap.get("description").toString());
	  user.setUrl(localHashMap.get("url").toString());
	  user.setOfficial((Boolean)localHashMap.get("official"));
	  user.setUrl(localHashMap.get("url").toString());
	}
	
	if (user == null)
	{
	  dao.postError(callback, new Exception(), handler);
	}
	else
	{
	  user.setLocalCreated(new Date());
	  dao.save(user);
	  dao.postSuccess(callback, user, handler);
	}
  }
}
