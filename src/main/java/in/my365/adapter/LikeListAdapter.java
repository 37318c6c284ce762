/*
 * Shows LikeEntry rows with an avatar and a screen name, and tapping a row's container opens that
 * user's page through FragmentRouter.buildUrl and openUrl.
 */
package in.my365.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.my365.R;
import in.my365.d.LikeEntry;
import in.my365.util.FragmentRouter;

public final class LikeListAdapter extends AppArrayAdapter
{
	public LikeListAdapter( Context context, Fragment fragment )
	{
		super( context, R.layout.user_lookup_list, fragment );
	}

	@Override
	public final View getView( int position, View convertView, ViewGroup parent )
	{
		LikeViewHolder holder;

		// A new row is inflated and its views cached in a LikeViewHolder tag; a recycled row
		// reuses that holder.
		if( convertView == null )
		{
			convertView = inflater.inflate( R.layout.feed_item_layout, null );
			holder = new LikeViewHolder();
			holder.setAvatarView( (ImageView) convertView.findViewById( R.id.avatarView ) );
			holder.setNameView( (TextView) convertView.findViewById( R.id.nameView ) );
			holder.setContainer( (RelativeLayout) convertView.findViewById( R.id.userRestrictToggle ) );
			convertView.setTag( holder );
		}
		else
		{
			holder = (LikeViewHolder) convertView.getTag();
		}

		final LikeEntry item = (LikeEntry) getItem( position );
		if( item == null )
		{
			return null;
		}

		// No progress bar is passed for avatars.
		loadImage( item.getThumbnail(), holder.getAvatarView(), null );
		holder.getNameView().setText( item.getScreenName() );
		// The listener is replaced on every bind, so a recycled row opens the user of the item now
		// shown.
		holder.getContainer().setOnClickListener( new View.OnClickListener()
		{
			@Override
			public final void onClick( View v )
			{
				String userUrl = FragmentRouter.buildUrl( item.getScreenName() );
				openUrl( userUrl );
			}
		} );
		return convertView;
	}
}
