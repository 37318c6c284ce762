package in.my365.d;

import android.os.Handler;
import in.my365.network.ApiCallback;

import java.util.Date;
import java.util.HashMap;

final class UserCache2$7 extends ApiCallback
{
  final UserCache2 cache;
  private final Handler handler;
  private final ResultCallback callback;
  
  UserCache2$7(UserCache2 paramUserCache2, ResultCallback callback, Handler handler)
  {
	cache = paramUserCache2;
	this.callback = callback;
	this.handler = handler;
  }
  
  @Override
  public final void onResponse(HashMap response)
  {
	HashMap localHashMap = (HashMap)response.get("response");
	MergeableRecord localMergeableRecord;
	
	if (localHashMap == null)
	{
	  localMergeableRecord = null;
	}
	else
	{
	  localMergeableRecord = new MergeableRecord();
	  localMergeableRecord.setId((Integer)localHashMap.get("id"));
	  localMergeableRecord.setScreenName(localHashMap.get("screen_name").toString());
	  localMergeableRecord.setThumbnail(localHashMap.get("thumbnail").toString());
	  localMergeableRecord.setPublicAccount(Boolean.valueOf(localHashMap.get("status").toString().equalsIgnoreCase("public")));
	  localMergeableRecord.setFollowing((Boolean)localHashMap.get("follow"));
	  localMergeableRecord.setBlocked((Boolean)localHashMap.get("block"));
	  localMergeableRecord.setRequestSent((Boolean)localHashMap.get("request"));
	  localMergeableRecord.setRequestReceived((Boolean)localHashMap.get("requested"));
	  localMergeableRecord.setOfficial((Boolean)localHashMap.get("official"));
	  localMergeableRecord.setPremium((Boolean)localHashMap.get("premium"));
	  localMergeableRecord.setDiaryCount((Integer)localHashMap.get("diary_count"));
	  localMergeableRecord.setFollowingCount((Integer)localHashMap.get("following_count"));
	  localMergeableRecord.setFollowerCount((Integer)localHashMap.get("follower_count"));
	  localMergeableRecord.setDescription(localHashMap.get("description").toString());
	  localMergeableRecord.setUrl(localHashMap.get("url").toString());
	  localMergeableRecord.setOfficial((Boolean)localHashMap.get("official"));
	  localMergeableRecord.setUrl(localHashMap.get("url").toString());
	}
	
	if (localMergeableRecord == null)
	{
	  cache.postError(callback, new Exception(), handler);
	}
	else
	{
	  localMergeableRecord.setLocalCreated(new Date());
	  cache.save(localMergeableRecord);
	  cache.postSuccess(callback, localMergeableRecord, handler);
	}
  }
}
