/*
 * Fills a grid of tag images and tracks one selected cell, shown outside the grid through the
 * given thumbnail image and label. Tapping a cell makes it the selection: its image goes into the
 * thumbnail, the cell shows a placeholder, the label shows the tag name and any earlier selection
 * gets its own image back. Tapping the selected cell again clears the label, puts the placeholder
 * in the thumbnail and reloads the cell. Each image fill is done by creating a TagImageLoader for
 * the target view.
 */
package in.my365.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.my365.R;
import in.my365.d.Tag;
import in.my365.util.TagImageLoader;

public final class TagPickerAdapter extends AppArrayAdapter
{
    ImageView thumbnail = null;
    /**
     * The selected cell's image view, or null; it is shared by the click listeners of all cells.
     */
    View selectedView = null;
    TextView label = null;
    
    public TagPickerAdapter(Context context, ImageView thumbnail, TextView label)
    {
        super(context, R.layout.list_row_tag_grid);
        this.thumbnail = thumbnail;
        this.label = label;
    }
    
    public final View getSelectedView()
    {
        return selectedView;
    }
    
    public final void setSelectedView(View view)
    {
        selectedView = view;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ImageHolder holder = null;
        if (convertView == null)
        {
            // New cells are inflated and their image view is cached in an ImageHolder on the cell;
            // recycled cells reuse that holder.
            convertView = inflater.inflate(R.layout.list_row_tag_cell, null);
            holder = new ImageHolder();
            holder.tagImage = (ImageView) convertView.findViewById(R.id.galleryItem);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ImageHolder) convertView.getTag();
        }

        final Tag tag = (Tag) getItem(position);
        if(tag == null)
        {
            // A missing item yields null instead of a cell.
            return null;
        }
        else
        {
            new TagImageLoader(tag.getId(), tag.getThumbnail(), holder.tagImage);
            // The thumbnail URL is kept on the image view, as the loader keeps it, for the reloads
            // of the click handlers; the label takes the tag's name.
            holder.tagImage.setTag(tag.getThumbnail());
            holder.tagImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    if (v == selectedView)
                    {
                        label.setText("");
                        
                        thumbnail.setImageResource(R.drawable.tag_placeholder);
                        new TagImageLoader(v.getId(), v.getTag().toString(), (ImageView) v);
                        selectedView = null;
                    }
                    else
                    {
                        label.setText(tag.getName());
                        if(selectedView != null)
                        {
                            // The earlier cell gets its image back before this cell switches to
                            // the placeholder.
                            new TagImageLoader(selectedView.getId(), selectedView.getTag().toString(), (ImageView) selectedView);
                        }
                        new TagImageLoader(v.getId(), v.getTag().toString(), thumbnail);
                        ((ImageView) v).setImageResource(R.drawable.tag_placeholder);
                        selectedView = v;
                    }
                }
            });
        }
        return convertView;
    }
}
