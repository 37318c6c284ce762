package in.my365.d;

import android.os.Handler;
import in.my365.network.ApiCallback;

import java.util.Date;
import java.util.HashMap;

final class UserCache2$9
  extends ApiCallback
{
  final UserCache2 cache;
  private final ResultCallback callback;
  private final Handler handler;
  
  UserCache2$9(UserCache2 paramUserCache2, ResultCallback callback, Handler handler)
  {
	cache = paramUserCache2;
	this.callback = callback;
	this.handler = handler;
  }
  
  @Override
  public final void onResponse(HashMap result)
  {
	MergeableRecord localUser = null;
	HashMap localHashMap = (HashMap)result.get("response");
	if (localHashMap != null)
	{
	  localUser = new MergeableRecord();
	  localUser.setId((Integer)localHashMap.get("id"));
	  localUser.setScreenName(localHashMap.get("screen_name").toString());
	  localUser.setThumbnail(localHashMap.get("thumbnail").toString());
	  localUser.setPublicAccount(Boolean.valueOf(localHashMap.get("status").toString().equalsIgnoreCase("public")));
	  localUser.setFollowing((Boolean)localHashMap.get("follow"));
	  localUser.setBlocked((Boolean)localHashMap.get("block"));
	  localUser.setRequestSent((Boolean)localHashMap.get("request"));
	  localUser.setRequestReceived((Boolean)localHashMap.get("requested"));
	  localUser.setOfficial((Boolean)localHashMap.get("official"));
	  localUser.setPremium((Boolean)localHashMap.get("premium"));
	  localUser.setDiaryCount((Integer)localHashMap.get("diary_count"));
	  localUser.setFollowingCount((Integer)localHashMap.get("following_count"));
	  localUser.setFollowerCount((Integer)localHashMap.get("follower_count"));
	  localUser.setDescription(localHashMap.get("description").toString());
	  localUser.setUrl(localHashMap.get("url").toString());
	  localUser.setOfficial((Boolean)localHashMap.get("official"));
	  localUser.setUrl(localHashMap.get("url").toString());
	}
	
	if (localUser == null)
	{
	  cache.postError(callback, new Exception(), handler);
	}
	else
	{
	  localUser.setLocalCreated(new Date());
	  cache.save(localUser);
	  cache.postSuccess(callback, localUser, handler);
	}
  }
}
