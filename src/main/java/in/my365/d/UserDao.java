/*
 * Reads and writes cached users in the user table and starts their network loads. Single-row
 * lookups go through fromCursor, whose column indexes match the select lists and the replace
 * statement in saveUser. loadUser and loadUserByScreenName pair a background task with a response
 * object that saves the fetched user. follow, block and the request actions first load the user,
 * then hand the result to a wrapping callback. getInstance returns one shared instance.
 */
package in.my365.d;

import android.database.Cursor;
import android.os.Handler;

import java.util.List;

public final class UserDao extends BaseDao
{
	public final void addFollowerCount (int id)
	{
		// Always adds exactly one, unlike addFollowingCount, which adds any change; a change of -1
		// there lowers the count by one.
		String[] p = new String [] { intToString (1), intToString (id) };
		database.execSQL ("update user set follower_count = follower_count + (?) where id = ?;", p);
	}
	
	public final void addFollowingCount (int id, int change)
	{
		String[] p = new String [] { intToString (change), intToString (id) };
		database.execSQL ("update user set following_count = following_count + (?) where id = ?;", p);
	}
	
	public final void deleteAll ()
	{
		database.execSQL ("delete from user");
	}
	
	public final void deleteById (int id)
	{
		String[] p = new String [] { String.valueOf (id) };
		database.execSQL ("delete from user where id = ?", p);
	}
	
	public final User findById (int id)
	{
		String sql = "select id, screen_name, thumbnail, public, follow, block, request, requested, official, premium, diary_count, following_count, follower_count, description, url, _created from user where id = ? limit 1";
		String[] p = new String [] { intToString (id) };
		// limit 1 keeps at most one row; with no match, fromCursor returns null.
		Cursor cursor = database.rawQuery (sql, p);
		
		User user = fromCursor (cursor);
		
		cursor.close ();
		
		return user;
	}
	
	public final User findByScreenName (String screenName)
	{
		String sql = "select id, screen_name, thumbnail, public, follow, block, request, requested, official, premium, diary_count, following_count, follower_count, description, url, _created from user where screen_name = ? limit 1";
		String[] p = new String [] { screenName };
		Cursor cursor = database.rawQuery (sql, p);
		
		User user = fromCursor (cursor);
		
		cursor.close ();
		
		return user;
	}
	
	private static User fromCursor (Cursor cursor)
	{
		User entry = null;
		
		// An empty result returns null without moving the cursor.
		if (cursor.getCount () != 0)
		{
			if (cursor.moveToFirst ())
			{
				entry = new User ();
				
				entry.setId (getInteger (cursor, 0));
				entry.setScreenName (getString (cursor, 1));
				entry.setThumbnail (getString (cursor, 2));
				entry.setPublicAccount (getBoolean (cursor, 3));
				entry.setFollowing (getBoolean (cursor, 4));
				entry.setBlocked (getBoolean (cursor, 5));
				entry.setRequestSent (getBoolean (cursor, 6));
				entry.setRequestReceived (getBoolean (cursor, 7));
				entry.setOfficial (getBoolean (cursor, 8));
				entry.setPremium (getBoolean (cursor, 9));
				entry.setDiaryCount (getInteger (cursor, 10));
				entry.setFollowingCount (getInteger (cursor, 11));
				entry.setFollowerCount (getInteger (cursor, 12));
				entry.setDescription (getString (cursor, 13));
				entry.setUrl (getString (cursor, 14));
				// Indexes 0 to 15 follow the select column order; _created, written by formatDate
				// in saveUser, is read back here as a string.
				entry.setLocalCreatedFromString (getString (cursor, 15));
			}
		}
		
		return entry;
	}
	
	public static UserDao getInstance ()
	{
		return instance;
	}
	
	// A cached user is refetched when any field is missing or it is older than an hour
	protected final boolean isStale (User user)
	{
		// Calls super.needsRefresh rather than needsRefresh, because the override below routes
		// back into isStale and would recurse. The last clause groups as (created != null &&
		// expired), so a user with no creation time is not stale by that clause alone.
		return super.needsRefresh (user)
			|| user.getDescription () == null
			|| user.getUrl () == null
			|| user.getDiaryCount () == null
			|| user.getFollowerCount () == null
			|| user.getFollowingCount () == null
			|| user.getPublicAccount () == null
			|| user.getFollowing () == null
			|| user.getBlocked () == null
			|| user.getRequestSent () == null
			|| user.getRequestReceived () == null
			|| user.getOfficial () == null
			|| user.getPremium () == null
			|| user.getScreenName () == null
			|| user.getThumbnail () == null
			|| user.getLocalCreated () != null && isExpired (user.getLocalCreated (), 3600L);
	}
	
	public final void loadUser (int id, ResultCallback resultCallback)
	{
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread. Both the task and the response receive this
		// handler.
		Handler handler = new Handler ();
		UserByIdResponse apiCallback = new UserByIdResponse(this, resultCallback, handler);
		Runnable task = new LoadUserTask(this, id, resultCallback, handler, apiCallback);
		
		new Thread (task).start ();
	}
	
	
	
	public final void loadUserByScreenName (String screenName, ResultCallback resultCallback)
	{
		Handler handler = new Handler ();
		UserByScreenNameResponse apiCallback = new UserByScreenNameResponse (this, resultCallback, handler);
		Runnable task = new LoadUserByScreenNameTask (this, screenName, resultCallback, handler, apiCallback);

		new Thread (task).start ();
	}
	
	public final void register (String screenName, String password, ResultCallback resultCallback)
	{
		// The response object keeps the screen name and password along with the caller's callback.
		getApiClient ().register (screenName, password, new RegisterResponse(this, resultCallback, screenName, password));
	}
	
	public final void login (String screenName, String password, ResultCallback resultCallback)
	{
		getApiClient ().login (screenName, password, new LoginResponse(this, resultCallback, screenName, password));
	}
	
	public final void ignoreFollowRequest (int id, ResultCallback resultCallback)
	{
		// Loads the user first; IgnoreFollowRequestCallback receives that result together with the
		// id and the caller's callback.
		loadUser (id, new IgnoreFollowRequestCallback(this, id, resultCallback));
	}
	
	public final void save (User entry)
	{
		saveUser (entry, true);
	}
	
	public final void saveAll (List<User> users)
	{
		if (users != null)
		{
			// A null list is ignored; otherwise a task on a new thread saves the users, so this
			// returns before they are written.
			Runnable task = new SaveUsersTask(this, users);
			new Thread (task).start ();
		}
	}
	
	public final void saveUser (User user, boolean useTransaction)
	{
		// A null user, a null id or a missing database makes this a silent no-op.
		if (user != null && user.getId () != null)
		{
			if (database != null)
			{
				// With false, no transaction is opened here, so the find and the replace run in
				// whatever transaction the caller holds, if any.
				if (useTransaction)
				{
					database.beginTransaction ();
				}
				
				// Reads the existing row first, so User.mergeFrom can combine it with the incoming
				// user before the row is replaced.
				User saved = findById (user.getIdValue ());
				
				if (saved != null)
				{
					user = User.mergeFrom (saved, user);
				}
				

				// The sixteen bind values follow the same column order as the select lists and
				// fromCursor's indexes.
				String sql = "replace into user (id, screen_name, thumbnail, public, follow, block, request, requested, official, premium, diary_count, following_count, follower_count, description, url, _created) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				String[] bindArgs = new String[] { intToString (user.getId ()), user.getScreenName (), user.getThumbnail (), booleanToString (user.getPublicAccount ()), booleanToString (user.getFollowing ()), booleanToString (user.getBlocked ()), booleanToString (user.getRequestSent ()), booleanToString (user.getRequestReceived ()), booleanToString (user.getOfficial ()), booleanToString (user.getPremium ()), intToString (user.getDiaryCount ()), intToString (user.getFollowingCount ()), intToString (user.getFollowerCount ()), user.getDescription (), user.getUrl (), formatDate (user.getLocalCreated ()) };
				database.execSQL (sql, bindArgs);
				
				if (useTransaction)
				{
					database.setTransactionSuccessful ();
					database.endTransaction ();
				}
			}
		}
	}
	
	@Override
	protected final boolean needsRefresh (Object entry)
	{
		return isStale ((User)entry);
	}
	
	public final void unfollow (int id, ResultCallback resultCallback)
	{
		loadUser (id, new UnfollowCallback(this, id, resultCallback));
	}
	
	public final void follow (int id, ResultCallback resultCallback)
	{
		loadUser (id, new FollowCallback(this, resultCallback, id));
	}
	
	public final void acceptFollowRequest (int id, ResultCallback resultCallback)
	{
		loadUser (id, new AcceptFollowRequestCallback(this, id, resultCallback));
	}
	
	public final void block (int id, ResultCallback resultCallback)
	{
		loadUser (id, new BlockCallback(this, resultCallback, id));
	}
	
	public final void unblock (int id, ResultCallback resultCallback)
	{
		loadUser (id, new UnblockCallback(this, resultCallback, id));
	}
	
	
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static UserDao instance = new UserDao ();
	
}
