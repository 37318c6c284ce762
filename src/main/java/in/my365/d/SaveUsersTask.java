package in.my365.d;

import java.util.Iterator;
import java.util.List;

final class SaveUsersTask
		implements Runnable
{
	final UserCache2 cache;
	private final List list;

	SaveUsersTask (UserCache2 paramUserCache2, List paramList)
	{
		cache = paramUserCache2;
		list = paramList;
	}
	
	@Override
	public final void run ()
	{
		cache.database.beginTransaction ();
		Iterator localIterator = list.iterator ();
			
		while (localIterator.hasNext ()) {
			User user = (User)localIterator.next ();
			cache.saveUser (user, false);
			}
			
		cache.database.setTransactionSuccessful ();
		cache.database.endTransaction ();
	}
	
}
