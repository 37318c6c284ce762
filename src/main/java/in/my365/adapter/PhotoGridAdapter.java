/*
 * Shows Diary photos in a grid whose cells are a quarter of the screen width tall, loading each
 * thumbnail at that square size. photoIds is kept parallel to the adapter's items by add and
 * clear, so tapping a cell opens a pager over every id starting at the tapped item's position.
 */
package in.my365.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import in.my365.R;
import in.my365.d.Diary;
import in.my365.util.FragmentRouter;

import java.util.ArrayList;
import java.util.List;

public final class PhotoGridAdapter extends AppArrayAdapter
{
	private GridView gridView = null;
	/**
	 * One diary id per photo in add order; the index matches the adapter position only while items
	 * enter through add or addPhoto and leave through clear.
	 */
	List photoIds = new ArrayList();

	public PhotoGridAdapter( Context context, int textViewResourceId, GridView gridView, Fragment fragment )
	{
		super( context, textViewResourceId, fragment );
		this.gridView = gridView;
	}

	public final void addPhoto( Diary photo )
	{
		photoIds.add( Long.valueOf( photo.getDiaryId() ) );
		// Calls super.add, because add is overridden to call addPhoto and would recurse without
		// end.
		super.add( photo );
	}

	@Override
	public final void add( Object object )
	{
		addPhoto( (Diary) object );
	}

	@Override
	public final void clear()
	{
		// Both lists are emptied together to keep ids and positions aligned.
		photoIds.clear();
		super.clear();
	}

	@Override
	public final View getView( int position, View convertView, ViewGroup parent )
	{
		PhotoViewHolder holder;

		if( convertView == null )
		{
			convertView = inflater.inflate( R.layout.diary_grid_cell_layout, null );
			// Cell height is a quarter of the screen width, so 1080 px gives 270 px. The width
			// MATCH_PARENT fills the column.
			int cellSize = getScreenWidth() / 4;
			convertView.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, cellSize ) );
			holder = new PhotoViewHolder();
			holder.setImageView( (ImageView) convertView.findViewById( R.id.thumbnailView ) );
			holder.setProgressBar( (ProgressBar) convertView.findViewById( R.id.progressBar ) );
			convertView.setTag( holder );
		}
		else
		{
			holder = (PhotoViewHolder) convertView.getTag();
		}
		final Diary item = (Diary) getItem( position );
		if( item == null )
		{
			return null;
		}

		// Falls back to the full photo URL when there is no thumbnail.
		String photoUrl = item.getThumbnail();
		if( photoUrl == null )
		{
			photoUrl = item.getPhoto();
		}

		// Loads at the cell's square size, for example 270 by 270 px on a 1080 px screen.
		int cellSize = getScreenWidth() / 4;
		loadImageSized( photoUrl, holder.getImageView(), holder.getProgressBar(), cellSize, cellSize );

		holder.getImageView().setOnClickListener( new View.OnClickListener()
		{
			@Override
			public final void onClick( View view )
			{
				// getPosition finds the item's index in the adapter, which is also its index in
				// photoIds.
				FragmentRouter.showPager( fragment.getMyActivity(), photoIds, getPosition( item ) );
			}
		} );

		return convertView;
	}
}
