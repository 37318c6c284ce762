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
	  localMergeableRecord.setRank((Integer)localHashMap.get("id"));
	  localMergeableRecord.setTitle(localHashMap.get("screen_name").toString());
	  localMergeableRecord.setAuthor(localHashMap.get("thumbnail").toString());
	  localMergeableRecord.setVisible(Boolean.valueOf(localHashMap.get("status").toString().equalsIgnoreCase("public")));
	  localMergeableRecord.setStarred((Boolean)localHashMap.get("follow"));
	  localMergeableRecord.setArchived((Boolean)localHashMap.get("block"));
	  localMergeableRecord.setPinned((Boolean)localHashMap.get("request"));
	  localMergeableRecord.setLocked((Boolean)localHashMap.get("requested"));
	  localMergeableRecord.setHidden((Boolean)localHashMap.get("official"));
	  localMergeableRecord.setShared((Boolean)localHashMap.get("premium"));
	  localMergeableRecord.setWidth((Integer)localHashMap.get("diary_count"));
	  localMergeableRecord.setHeight((Integer)localHashMap.get("following_count"));
	  localMergeableRecord.setDepth((Integer)localHashMap.get("follower_count"));
	  localMergeableRecord.setLink(localHashMap.get("description").toString());
	  localMergeableRecord.setNote(localHashMap.get("url").toString());
	  localMergeableRecord.setHidden((Boolean)localHashMap.get("official"));
	  localMergeableRecord.setNote(localHashMap.get("url").toString());
	}
	
	if (localMergeableRecord == null)
	{
	  cache.postError(callback, new Exception(), handler);
	}
	else
	{
	  localMergeableRecord.setPublished(new Date());
	  cache.save(localMergeableRecord);
	  cache.postSuccess(callback, localMergeableRecord, handler);
	}
  }
}
