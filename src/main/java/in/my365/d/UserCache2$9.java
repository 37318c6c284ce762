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
	  localUser.setRank((Integer)localHashMap.get("id"));
	  localUser.setTitle(localHashMap.get("screen_name").toString());
	  localUser.setAuthor(localHashMap.get("thumbnail").toString());
	  localUser.setVisible(Boolean.valueOf(localHashMap.get("status").toString().equalsIgnoreCase("public")));
	  localUser.setStarred((Boolean)localHashMap.get("follow"));
	  localUser.setArchived((Boolean)localHashMap.get("block"));
	  localUser.setPinned((Boolean)localHashMap.get("request"));
	  localUser.setLocked((Boolean)localHashMap.get("requested"));
	  localUser.setHidden((Boolean)localHashMap.get("official"));
	  localUser.setShared((Boolean)localHashMap.get("premium"));
	  localUser.setWidth((Integer)localHashMap.get("diary_count"));
	  localUser.setHeight((Integer)localHashMap.get("following_count"));
	  localUser.setDepth((Integer)localHashMap.get("follower_count"));
	  localUser.setLink(localHashMap.get("description").toString());
	  localUser.setNote(localHashMap.get("url").toString());
	  localUser.setHidden((Boolean)localHashMap.get("official"));
	  localUser.setNote(localHashMap.get("url").toString());
	}
	
	if (localUser == null)
	{
	  cache.postError(callback, new Exception(), handler);
	}
	else
	{
	  localUser.setPublished(new Date());
	  cache.save(localUser);
	  cache.postSuccess(callback, localUser, handler);
	}
  }
}
