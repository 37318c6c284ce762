/*
 * Saves every User in the list inside one database transaction, then marks the transaction
 * successful and ends it.
 */
package in.my365.d;

import java.util.Iterator;
import java.util.List;

final class SaveUsersTask
		implements Runnable
{
	final UserDao dao;
	private final List list;

	SaveUsersTask (UserDao dao, List users)
	{
		this.dao = dao;
		list = users;
	}
	
	@Override
	public final void run ()
	{
		dao.database.beginTransaction ();
		Iterator iterator = list.iterator ();
			
		while (iterator.hasNext ()) {
			// Every list element must be a User, or the cast throws.
			User user = (User)iterator.next ();
			dao.saveUser (user, false);
			}
			
		dao.database.setTransactionSuccessful ();
		dao.database.endTransaction ();
	}
	
}
