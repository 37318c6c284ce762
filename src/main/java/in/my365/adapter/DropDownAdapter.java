/*
 * Adapts Tag items for a drop-down that shows a compact view when closed and a list when open.
 * Both views inflate the same row layout and cache a DropDownHolder in the view's tag. The closed
 * view centres the tag name and hides the icon, while each open row starts loading the tag's
 * thumbnail into its icon.
 */
package in.my365.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.my365.R;
import in.my365.d.Tag;
import in.my365.util.TagImageLoader;

/**
 * @class DropDownAdapter
 * Adapter for a dropdown of tags: the open list shows an icon per tag,
 * the closed view only a centred label
 */
public final class DropDownAdapter extends AppArrayAdapter {
    /**
     * Constructor
     * @param context
     */
    public DropDownAdapter(final Context context) {
        // Uses the two-argument parent constructor, so unlike the other adapters no fragment is
        // passed.
        super(context, R.layout.list_row_dropdown_item);
    }

    @Override
    public Tag getItem(final int position) {
        // Narrows the return type; any item that is not a Tag fails here with a
        // ClassCastException.
        return (Tag) super.getItem(position);
    }

    /**
     * @method createViewHolder
     * Build a view holder from the DropDownHolder structure
     * @param view
     * @return
     */
    private static DropDownHolder createViewHolder(final View view) {
        final DropDownHolder holder = new DropDownHolder();

        holder.label = (TextView) view.findViewById(R.id.text1);
        holder.icon = (ImageView) view.findViewById(R.id.icon);

        return holder;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View vi = convertView;
        DropDownHolder holder = null;

        if (vi == null) {
            vi = inflater.inflate(R.layout.list_row_dropdown_item, null);

            holder = createViewHolder(vi);
            vi.setTag(holder);
        } else {
            holder = (DropDownHolder) vi.getTag();
        }

        final Tag entry = getItem(position);

        holder.label.setText(entry.getName());
        holder.label.setGravity(Gravity.CENTER);
        // The closed view never shows the icon, so no image load is started for it.
        holder.icon.setVisibility(android.view.View.GONE);

        return vi;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(final int position, final View convertView,
            final ViewGroup parent) {
        View vi = convertView;
        DropDownHolder holder = null;

        if (vi == null) {
            vi = inflater.inflate(R.layout.list_row_dropdown_item, null);

            holder = createViewHolder(vi);
            vi.setTag(holder);
        } else {
            holder = (DropDownHolder) vi.getTag();
        }

        final Tag entry = getItem(position);

        holder.label.setText(entry.getName());

        // Constructed with the tag id, the thumbnail and the icon view and not kept, so whatever
        // it does with the icon happens from its constructor on.
        new TagImageLoader(entry.getId(), entry.getThumbnail(), holder.icon);

        return vi;
    }
}
