package in.my365.d;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient2;

import java.util.HashMap;

final class UserCache2$2$1 extends ApiCallback
{
	final UserCache2$2 parent;
	private final ResultCallback callback;
	private final User record;

	UserCache2$2$1 (UserCache2$2 parent, ResultCallback callback, User record)
	{
		this.parent = parent;
		this.callback = callback;
		this.record = record;
	}
	
	@Override
	public final void onError(Throwable t)
	{
		parent.cache.notifyError(callback, t);
	}
	
	@Override
	public final void onResponse (HashMap response)
	{
		parent.cache.getApiClient ();
		
		if (ApiClient2.hasError (response))
		{
			parent.cache.notifyError (callback, new ApiException (response));
		}
		else
		{
			record.setBlocked (Boolean.valueOf (false));
			parent.cache.save (record);
			parent.cache.notifySuccess (callback, record);
		}
	}
	
}
