/*
 * Fills a GridView with User items, binding each cell's image and screen name and making the image
 * open that user's page. Cells are inflated once, sized, and given a ThumbnailViewHolder in their
 * tag; recycled cells reuse that holder. A null item yields a null view.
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
import android.widget.TextView;

import in.my365.My365Application;
import in.my365.R;
import in.my365.d.User;
import in.my365.util.FragmentRouter;

/**
 * Grid of users, a thumbnail and screen name per cell; tapping an image opens that user's page.
 */
public final class UserGridAdapter extends AppArrayAdapter {
    private GridView gridView = null;

    public UserGridAdapter(Context context, GridView gridView, Fragment fragment) {
        super(context, R.layout.list_row_tag_selector_item, fragment);

        this.gridView = gridView;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View vi = convertView;
        ThumbnailViewHolder holder = null;

        if (vi == null) {
            vi = inflater.inflate(R.layout.list_row_thumbnail_selector_item, null);

            // Cell height is a third of the screen width, e.g. 1080 px gives 360 px tall cells;
            // the width fills the column.
            final int thumbnailSize = My365Application.getDisplayMetrics(context).widthPixels / 3;

            vi.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, thumbnailSize));

            holder = new ThumbnailViewHolder();

            holder.setImageView((ImageView)vi.findViewById(R.id.grid_cell_thumbnail));
            holder.setProgressBar((ProgressBar)vi.findViewById(R.id.grid_cell_progress));
            holder.setTextView((TextView)vi.findViewById(R.id.diary_name));

            vi.setTag(holder);
        } else {
            holder = (ThumbnailViewHolder)vi.getTag();
        }

        // The item is cast to User, so any other type throws a ClassCastException; a null item
        // skips binding and returns null.
        final User entry = (User)getItem(position);

        if (entry != null) {
            // The user's thumbnail is passed as the image source, with the progress bar
            // handed over as well.
            loadImage(entry.getThumbnail(), holder.getImageView(), holder.getProgressBar());

            holder.getTextView().setText(entry.getScreenName());

            // Only the image is tappable; the name label gets no listener.
            holder.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes by the screen name shown in the cell.
                    openUrl(FragmentRouter.buildUrl(entry.getScreenName()));
                }
            });
        } else {
            vi = null;
        }

        return vi;
    }
}
