package in.my365.d;

final class AcceptFollowRequestCallback
		extends ResultCallback
{
	final UserCache2 cache;
	private final int id;
	private final ResultCallback callback;

	AcceptFollowRequestCallback (UserCache2 paramUserCache2, int id, ResultCallback callback)
	{
		cache = paramUserCache2;
		this.id = id;
		this.callback = callback;
	}
	
	@Override
	public final void onSuccess(final Object result)
	{
		final User r = (User)result;
		cache.getApiClient ().acceptFollowRequest (id, new AcceptFollowRequestResponse (this, callback, r, id));
	}
	
}
