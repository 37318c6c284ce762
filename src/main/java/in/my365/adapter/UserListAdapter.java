package in.my365.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.my365.R;
import in.my365.activity.RegisterActivity;
import in.my365.d.Diary;
import in.my365.d.User;
import in.my365.d.ResultCallback;
import in.my365.d.FriendListCache;
import in.my365.d.UserDao;
import in.my365.fragment.MyFragment;
import in.my365.util.FragmentRouter;
import in.my365.util.UserSession;

import java.util.List;

/**
 * User rows with an avatar, a name, an optional photo strip and an action button. Under
 * RegisterActivity the rows become checkable selections instead.
 */
public final class UserListAdapter extends AppArrayAdapter
{
	private boolean showPhotos = false;

	public UserListAdapter( Context context, int textViewResourceId, Fragment fragment, boolean showPhotos )
	{
		super( context, textViewResourceId, fragment );
		this.inflater = ( (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) );
		this.showPhotos = showPhotos;
	}

	@Override
	public final View getView( int position, View convertView, ViewGroup parent )
	{
		final UserViewHolder holder;

		if( convertView == null )
		{
			convertView = inflater.inflate( R.layout.user_list_row_item, null );
			holder = new UserViewHolder();

			holder.rootLayout = ( (RelativeLayout) convertView.findViewById( R.id.userFeedLayoutId ) );
			holder.avatar = ( (ImageView) convertView.findViewById( R.id.user_avatar ) );
			holder.nameView = ( (TextView) convertView.findViewById( R.id.user_name ) );
			holder.badgeView = ( (ImageView) convertView.findViewById( R.id.badgeView ) );
			holder.countView = ( (TextView) convertView.findViewById( R.id.user_photo_count ) );
			holder.primaryButton = ( (Button) convertView.findViewById( R.id.primaryButton ) );
			holder.secondaryButton = ( (Button) convertView.findViewById( R.id.secondaryButton ) );
			holder.photosLayout = ( (LinearLayout) convertView.findViewById( R.id.photosLayout ) );

			convertView.setTag( holder );
		}
		else
		{
			holder = (UserViewHolder) convertView.getTag();
		}

		final User item = (User) getItem( position );
		if( item == null )
		{
			return null;
		}

		// getThumbnail supplies the avatar URL.
		loadImage( item.getThumbnail(), holder.avatar, null );
		holder.nameView.setText( item.getScreenName() );

		// The badge appears only when photos are shown and the user is official.
		if( ( item.isOfficial() ) && ( showPhotos ) )
		{
			holder.badgeView.setVisibility( View.VISIBLE );
		}
		else
		{
			holder.badgeView.setVisibility( View.GONE );
		}

		// A photo count of zero hides the count text.
		if( item.getPhotoCount() == 0 )
		{
			holder.countView.setVisibility( View.GONE );
		}
		else
		{
			holder.countView.setVisibility( View.VISIBLE );
			holder.countView.setText( this.context.getString( R.string.users_photo_count, Integer.valueOf( item.getPhotoCount() ) ) );
		}

		final View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public final void onClick( View view )
			{
				String url = FragmentRouter.buildUrl( item.getScreenName() );
				openUrl( url );
			}
		};
		holder.rootLayout.setOnClickListener( listener );

		int size;
		if( showPhotos )
		{
			holder.photosLayout.setVisibility( View.VISIBLE );
			// Each photo is a square one quarter of the screen width, so 720 px gives 180 px
			// squares.
			size = getScreenWidth() / 4;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( size, size );
			int pos = 0;
			// A recycled row may have shown a user with more photos, so every slot is hidden
			// first and then filled by index, one per tag. The layout needs at least as many
			// child views as the item has tags.
			for( int i = 0; i < holder.photosLayout.getChildCount(); i++ )
			{
				holder.photosLayout.getChildAt( i ).setVisibility( View.GONE );
			}
			for( Object o : item.getPhotos() )
			{
				Diary photo = (Diary) o;

				final long photoId = photo.getDiaryId();
				final ImageView imageView = (ImageView) holder.photosLayout.getChildAt( pos );
				// Only a positive id makes the view visible; a view for any other id stays hidden.
				if( photoId > 0L )
				{
					imageView.setVisibility( View.VISIBLE );
				}

				// Clears the old bitmap so a recycled view does not show the previous photo while
				// the new one loads.
				imageView.setImageBitmap( null );
				imageView.setLayoutParams( layoutParams );
				imageView.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public final void onClick( View view )
					{
						String url = FragmentRouter.getDiaryUrl( item.getScreenName(), photoId );
						openUrl( url );
					}
				} );

				// Photo taps are disabled during registration.
				if( fragment.getActivity() instanceof RegisterActivity )
				{
					imageView.setEnabled( false );
				}

				String photoUrl = photo.getThumbnail();
				if( photoUrl == null )
				{
					photoUrl = photo.getPhoto();
				}

				size = getScreenWidth() / 4;
				loadImageSized( photoUrl, imageView, null, size, size );

				pos++;
			}
		}

		// during registration rows are only selectable, not navigable
		if( fragment.getActivity() instanceof RegisterActivity )
		{
			holder.rootLayout.setEnabled( false );
			holder.photosLayout.setEnabled( false );

			if( item.getScreenName().equalsIgnoreCase( UserSession.getInstance().getScreenName() ) )
			{
				holder.primaryButton.setVisibility( View.INVISIBLE );
			}

			holder.secondaryButton.setVisibility( View.VISIBLE );
			holder.primaryButton.setVisibility( View.INVISIBLE );
			// The check drawable follows the user's selected flag.
			holder.secondaryButton.setBackgroundResource( item.isSelected() ? R.drawable.button_check : R.drawable.button_uncheck );

			// Selections are stored as Integer user ids in the selected-id list shared through
			// FriendListCache.
			final List selectedIds = FriendListCache.getInstance().getSelectedIds();

			holder.secondaryButton.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public final void onClick( View view )
				{
					// Selecting appends the user id. Deselecting removes matching user ids
					// from the shared list.
					if( !item.isSelected() )
					{
						item.setSelected( true );
						holder.secondaryButton.setBackgroundResource( R.drawable.button_check );
						selectedIds.add( Integer.valueOf( item.getIdValue() ) );
					}
					else
					{
						item.setSelected( false );
						holder.secondaryButton.setBackgroundResource( R.drawable.button_uncheck );
						for( int i = 0; i < selectedIds.size(); i++ )
						{
							if( ( (Integer) selectedIds.get( i ) ).intValue() == item.getIdValue() )
							{
								selectedIds.remove( i );
							}
						}
					}
					// Redraws the list so every row reflects the new selection.
					UserListAdapter.this.notifyDataSetChanged();
				}
			} );
		}
		else
		{
			// After a follow or block toggle completes, an owner that is a MyFragment
			// refreshes.
			final ResultCallback resultCallback = new ResultCallback()
			{
				@Override
				public final void onComplete()
				{
					if( fragment instanceof MyFragment )
					{
						( (MyFragment) fragment ).refresh();
					}
				}
			};
			// Button choice: not public and no request sent gives mute (follow); not public and
			// request sent gives unpin (unfollow); public and not following gives follow
			// (follow); public and following gives unblock (unfollow).
			if( !item.isPublicAccount() )
			{
				if( !item.isRequestSent() )
				{
					holder.primaryButton.setText( this.context.getString( R.string.user_mute ) );
					holder.primaryButton.setBackgroundResource( R.drawable.button_gray );
					holder.primaryButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public final void onClick( View view )
						{
							UserDao.getInstance().follow( item.getIdValue(), resultCallback );
							// Redraws at once, before the toggle completes. The refresh follows
							// later in the callback.
							notifyDataSetChanged();
						}
					} );
				}
				else
				{
					holder.primaryButton.setText( this.context.getString( R.string.user_unpin ) );
					holder.primaryButton.setBackgroundResource( R.drawable.button_unpin );
					holder.primaryButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public final void onClick( View view )
						{
							UserDao.getInstance().unfollow( item.getIdValue(), resultCallback );
							notifyDataSetChanged();
						}
					} );
				}
			}
			else
			{
				if( !item.isFollowing() )
				{
					holder.primaryButton.setText( this.context.getString( R.string.user_follow ) );
					holder.primaryButton.setBackgroundResource( R.drawable.button_gray );
					holder.primaryButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public final void onClick( View view )
						{
							UserDao.getInstance().follow( item.getIdValue(), resultCallback );
							notifyDataSetChanged();
						}
					} );
				}
				else
				{
					holder.primaryButton.setBackgroundResource( R.drawable.button_unblock );
					holder.primaryButton.setText( this.context.getString( R.string.user_unblock ) );
					holder.primaryButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public final void onClick( View view )
						{
							UserDao.getInstance().unfollow( item.getIdValue(), resultCallback );
							notifyDataSetChanged();
						}
					} );
				}
			}
		}

		return convertView;
	}
}
