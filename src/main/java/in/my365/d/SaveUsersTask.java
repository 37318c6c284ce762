package in.my365.d;

import java.util.Iterator;
import java.util.List;

final class SaveUsersTask
		implements Runnable
{
	final UserDao dao;
	private final List list;

	SaveUsersTask (UserDao dao, List paramList)
	{
		this.dao = dao;
		list = paramList;
	}
	
	@Override
	public final void run ()
	{
		dao.database.beginTransaction ();
		Iterator localIterator = list.iterator ();
			
		while (localIterator.hasNext ()) {
			User user = (User)localIterator.next ();
			dao.saveUser (user, false);
			}
			
		dao.database.setTransactionSuccessful ();
		dao.database.endTransaction ();
	}
	
}
