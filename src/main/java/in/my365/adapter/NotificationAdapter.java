/*
 * Lists NewsItem notifications for one news type. addItem holds unread follow and request items in
 * pendingById and pendingIds and puts every other item into the adapter's list. getView binds each
 * row's avatar, text, time and read or unread background, wires a tap that navigates according to
 * the item's type, and shows accept and reject buttons for unread follow or request items. dismiss
 * marks an item opened, removes it and asks the fragment, which must be Reloadable, to load again.
 */
package in.my365.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.my365.R;
import in.my365.d.NewsCache;
import in.my365.d.DiaryDao;
import in.my365.d.NewsItem;
import in.my365.d.ResultCallback;
import in.my365.d.UserDao;
import in.my365.fragment.MyFragment;
import in.my365.fragment.PageFragment;
import in.my365.c.Reloadable;
import in.my365.util.FragmentRouter;
import in.my365.util.ImageLoadTask;
import in.my365.util.UrlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NotificationAdapter extends AppArrayAdapter
{
	// unread follow requests are held here instead of being added to the list
	public HashMap pendingById = new HashMap();
	/**
	 * Ids in the order they arrived, each also a key in pendingById; adding the same id twice
	 * overwrites the map entry but appends a second list entry.
	 */
	public List pendingIds = new ArrayList();
	/**
	 * Passed to NewsCache.markDiaryCommentsRead when a diary comment notification is tapped.
	 */
	public String newsType = "";

	public NotificationAdapter( Context context, Fragment fragment, String newsType )
	{
		super( context, R.layout.diary_grid_cell_title, fragment );
		this.newsType = newsType;
	}

	/**
	 * Records the notification id as opened in NewsCache and flags the item read; it does not
	 * remove the item from the adapter.
	 */
	public static void acknowledge( NewsItem item )
	{
		NewsCache.getInstance().markOpened( Long.valueOf( item.getNotificationId() ) );
		item.setRead( true );
	}

	public final HashMap getPendingById()
	{
		return this.pendingById;
	}

	public final void addItem( NewsItem item )
	{
		// Types are compared ignoring case, so an unread "Follow" goes to pending while a read
		// "follow" is listed.
		if( ( !item.isRead() ) && ( ( item.getType().equalsIgnoreCase( "follow" ) ) || ( item.getType().equalsIgnoreCase( "request" ) ) ) )
		{
			pendingById.put( Long.valueOf( item.getNotificationId() ), item );
			pendingIds.add( Long.valueOf( item.getNotificationId() ) );
		}
		else
		{
			// Calls super.add, because add is overridden to call addItem and would recurse without
			// end.
			super.add( item );
		}
	}

	/**
	 * Items added through add, and through addAllCompat below API 11, pass through addItem. Any
	 * object that is not a NewsItem throws ClassCastException.
	 */
	@Override
	public final void add( Object object )
	{
		addItem( (NewsItem) object );
	}

	public final List getPendingIds()
	{
		return this.pendingIds;
	}

	public final void dismiss( NewsItem item )
	{
		// Marks the item read, takes it out of the list, then reloads; the cast throws
		// ClassCastException when the fragment is not Reloadable.
		acknowledge( item );
		remove( item );
		( (Reloadable) fragment ).load();
	}

	@Override
	public final View getView( int position, View convertView, ViewGroup parent )
	{
		NotificationViewHolder holder;

		if( convertView == null )
		{
			convertView = inflater.inflate( R.layout.feed_list_item, null );
			holder = new NotificationViewHolder();
			holder.setRootLayout( (RelativeLayout) convertView.findViewById( R.id.feedItemLayoutId ) );
			holder.setActionLayout( (RelativeLayout) convertView.findViewById( R.id.actionLayout ) );
			holder.setAvatar( (ImageView) convertView.findViewById( R.id.avatarView ) );
			holder.setTitleView( (TextView) convertView.findViewById( R.id.titleView ) );
			holder.setTimeView( (TextView) convertView.findViewById( R.id.countView ) );
			holder.setButtonsLayout( (LinearLayout) convertView.findViewById( R.id.buttonsLayout ) );
			holder.setAcceptButton( (ImageButton) convertView.findViewById( R.id.accept_button ) );
			holder.setRejectButton( (ImageButton) convertView.findViewById( R.id.reject_button ) );

			convertView.setTag( holder );
		}
		else
		{
			holder = (NotificationViewHolder) convertView.getTag();
		}

		final NewsItem item = (NewsItem) getItem( position );
		if( item == null )
		{
			return null;
		}

		// A recycled avatar may hold an image or tag from an earlier row, so for blog and event
		// items it is cleared, retagged and given the fixed page drawable instead of a user
		// thumbnail.
		if( ( item.getType().equalsIgnoreCase( "blog" ) ) || ( item.getType().equalsIgnoreCase( "event" ) ) )
		{
			ImageLoadTask.clear( holder.getAvatar() );
			holder.getAvatar().setTag( "resource" );
			holder.getAvatar().setBackgroundDrawable( null );
			holder.getAvatar().setImageResource( R.drawable.jd_page );
		}
		else
		{
			loadImage( item.getUserThumbnail(), holder.getAvatar(), null );
		}

		holder.getAvatar().setOnClickListener( new View.OnClickListener()
		{
			@Override
			public final void onClick( View view )
			{
				// Items without a screen name make the avatar tap do nothing.
				if( item.getUserScreenName() != null )
				{
					String screenName = item.getUserScreenName();
					String userUrl = FragmentRouter.buildUrl( screenName );
					openUrl( userUrl );
				}
			}
		} );

		holder.getTitleView().setText( item.getDisplayText() );
		// The time_item string is passed to formatCreated as the format for the item's creation
		// time.
		holder.getTimeView().setText( item.formatCreated( context.getString( R.string.time_item ) ) );

		// Unread is the default, so a recycled row showing a read item is reset when the next item
		// is unread.
		int backgroundRes = R.color.row_unread;
		if( item.isRead() )
		{
			backgroundRes = R.color.row_read;
		}

		holder.getRootLayout().setBackgroundResource( backgroundRes );

		holder.getActionLayout().setOnClickListener( new View.OnClickListener()
		{
			@Override
			public final void onClick( View view )
			{
				// A tap does nothing when the item has no link.
				if( item.getLink() != null )
				{
					// Only unread items other than follow or request are marked read here: diary
					// comment items through markDiaryCommentsRead for this newsType and diary, and
					// all others through acknowledge plus one decrement of the "information"
					// count.
					if( ( !item.isRead() ) && ( ( !item.getType().equalsIgnoreCase( "follow" ) ) && ( !item.getType().equalsIgnoreCase( "request" ) ) ) )
					{
						if( item.getType().equalsIgnoreCase( "comment_my_diary" ) )
						{
							NewsCache.getInstance().markDiaryCommentsRead( newsType, item.getDiaryId() );
						}
						else
						{
							NotificationAdapter.acknowledge( item );
							NewsCache.getInstance().decrementCount( "information" );
						}
					}

					if( item.getDiaryId() != null )
					{
						// Any item that carries a diary id has that diary deleted from DiaryDao
						// before navigating.
						DiaryDao.getInstance().deleteById( item.getDiaryId().longValue() );
					}

					FragmentManager fragmentManager = fragment.getRootFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					// The back-stack entry lets back return to this list after a fragment
					// replacement.
					fragmentTransaction.addToBackStack( null );

					// Follow and request items open the fragment that FragmentRouter picks for the
					// parsed link, with the notification id added as "newsId" to the arguments
					// read after prepare().
					if( ( item.getType().equalsIgnoreCase( "follow" ) ) || ( item.getType().equalsIgnoreCase( "request" ) ) )
					{
						int containerId = MyFragment.getContainerId();
						String url = item.getLink();
						long newsId = item.getNotificationId();
						MyFragment pageFragment = FragmentRouter.fragmentForUrl( new UrlParser( url ) );
						pageFragment.prepare();

						Bundle args = pageFragment.getArguments();
						args.putLong( "newsId", newsId );
						pageFragment.setArguments( args );

						fragmentTransaction.replace( containerId, pageFragment ).commit();
					}
					else if( item.getType().equalsIgnoreCase( "blog" ) )
					{
						int containerId = MyFragment.getContainerId();
						String url = item.getLink();

						MyFragment pageFragment = new PageFragment();
						pageFragment.prepare();

						Bundle args = new Bundle();
						args.putString( "url", url );
						pageFragment.setArguments( args );

						fragmentTransaction.replace( containerId, pageFragment ).commit();
					}
					else
					{
						// Every other type hands its link to openUrl.
						String url = item.getLink();
						openUrl( url );
					}
				}
			}
		} );

		// Hidden first because a recycled row may have shown the buttons for an earlier item.
		holder.getButtonsLayout().setVisibility( View.GONE );
		if( ( !item.isRead() ) && ( ( item.getType().equalsIgnoreCase( "follow" ) ) || ( item.getType().equalsIgnoreCase( "request" ) ) ) )
		{
			holder.getButtonsLayout().setVisibility( View.VISIBLE );

			holder.getAcceptButton().setOnClickListener( new View.OnClickListener()
			{
				@Override
				public final void onClick( View view )
				{
					if( view == holder.getAcceptButton() )
					{
						// Accept takes a follow request (or follows back a follower) and dismisses
						// the item only after the callback completes. Reject dismisses at once.
						ResultCallback dismissing = new ResultCallback()
						{
							@Override
							public final void onComplete()
							{
								NotificationAdapter.this.dismiss( item );
							}
						};
						// A "request" item accepts the request and a "follow" item follows the
						// user back; in both cases dismiss runs from the callback.
						if( item.getType().equalsIgnoreCase( "request" ) )
						{
							UserDao.getInstance().acceptFollowRequest( item.getUserId(), dismissing );
						}
						else
						{
							UserDao.getInstance().follow( item.getUserId(), dismissing );
						}
					}
				}
			} );
			holder.getRejectButton().setOnClickListener( new View.OnClickListener()
			{
				@Override
				public final void onClick( View view )
				{
					// Reject calls no UserDao method; it only marks the item opened, removes it
					// and reloads.
					NotificationAdapter.this.dismiss( item );
				}
			} );
		}
		return convertView;
	}
}
