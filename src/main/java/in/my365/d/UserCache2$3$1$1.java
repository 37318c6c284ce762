package in.my365.d;

final class UserCache2$3$1$1 extends ResultCallback
{
	final UserCache2$3$1 parent;

	UserCache2$3$1$1 (UserCache2$3$1 parent)
	{
		this.parent = parent;
	}
	
	@Override
	public final void onSuccess(Object result)
	{
		final User u = (User)result;

		parent.parent.cache.save (u);
	}
	
}
