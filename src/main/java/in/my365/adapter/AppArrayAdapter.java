/*
 * Base adapter for the row adapters in this package, holding the context, a layout inflater and,
 * when one is passed, the owning fragment and its list view. Subclasses inflate rows with
 * inflater, send link taps through openUrl to the fragment, load images through the ImageLoadTask
 * helpers and size cells from getScreenWidth. addAllCompat lets callers bulk-add on any API level.
 */
package in.my365.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import in.my365.My365Application;
import in.my365.fragment.MyFragment;
import in.my365.c.MenuHost;
import in.my365.util.ImageLoadTask;

import java.util.List;

public class AppArrayAdapter extends ArrayAdapter
{
	protected Context context = null;
	/**
	 * Stays null with the two-argument constructor, and openUrl then does nothing.
	 */
	protected MyFragment fragment = null;
	protected ListView listView = null;
	protected LayoutInflater inflater;

	public AppArrayAdapter( Context context, int textViewResourceId )
	{
		super( context, textViewResourceId );
		this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.context = context;
	}

	public AppArrayAdapter( Context context, int textViewResourceId, Fragment fragment )
	{
		super( context, textViewResourceId );
		this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.context = context;
		// The cast throws ClassCastException for any fragment that is not a MyFragment, so this
		// constructor needs a MyFragment or null.
		this.fragment = (MyFragment) fragment;
		if( fragment instanceof ListFragment )
		{
			// listView is set only for a ListFragment owner and stays null otherwise.
			listView = ( (ListFragment) fragment ).getListView();
		}
	}

	// ArrayAdapter.addAll exists only from API 11 on; older versions add one by one, skipping nulls
	public static void addAllCompat( ArrayAdapter adapter, List collection )
	{
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB )
		{
			adapter.addAll( collection );
			return;
		}
		for( Object item : collection )
		{
			if( item != null )
			{
				adapter.add( item );
			}
		}
	}

	/**
	 * Does nothing unless the fragment is a MenuHost. In that case the fragment opens the URL.
	 */
	protected final void openUrl( String url )
	{
		if( this.fragment instanceof MenuHost )
		{
			this.fragment.openUrl( url );
		}
	}

	protected final void loadImage( String url, ImageView imageView, ProgressBar progressBar )
	{
		// Only this variant passes a Context to ImageLoadTask; the sized variant below loads at
		// the requested pixel size instead.
		ImageLoadTask.load( getContext(), url, imageView, progressBar );
	}

	protected final void loadImageSized( String url, ImageView imageView, ProgressBar progressBar, int width, int height )
	{
		ImageLoadTask.loadSized( url, imageView, progressBar, width, height );
	}

	/**
	 * Width in pixels from My365Application's display metrics; subclasses divide it by four for
	 * grid and photo cells.
	 */
	protected final int getScreenWidth()
	{
		DisplayMetrics displaymetrics = My365Application.getDisplayMetrics( this.context );
		return displaymetrics.widthPixels;
	}
}
