/*
 * Fills a calendar GridView from Diary items, where a diary id of 0 marks an empty day and any
 * other id a day that has an entry. Every add goes through addEntry, which records positive ids in
 * itemIds in add order. When an entry cell is tapped, getView uses that list to open a pager over
 * all entries, starting at the tapped one. Each cell holder carries two alternative layouts and
 * getView makes one of them visible per bind, so it resets the visibilities and click state a
 * recycled cell may still hold.
 */
package in.my365.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.my365.AppFonts;
import in.my365.My365Application;
import in.my365.R;
import in.my365.d.Diary;
import in.my365.fragment.CalendarFragment;
import in.my365.fragment.UserFragment;
import in.my365.util.FragmentRouter;
import in.my365.util.UserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter class for populating the grid that makes the calendar
 */
public final class CalendarGridAdapter extends AppArrayAdapter {
    private GridView gridView = null;

    /**
     * Date.getDay() numbers days from 0 for Sunday to 6 for Saturday while Calendar uses 1 to 7,
     * so subtracting one gives 0 and 6 to compare against.
     */
    private int sundayIndex = Calendar.SUNDAY - 1;
    private int saturdayIndex = Calendar.SATURDAY - 1;

    /**
     * Ids of real entries as Long, in the order they were added. Only clearItemIds empties it, so
     * refilling the adapter without calling it first appends the same ids again.
     */
    List itemIds = new ArrayList();

    /**
     * Construct an adapter
     * @param context Context
     * @param gridView GridView
     * @param fragment Fragment
     */
    public CalendarGridAdapter(final Context context, final GridView gridView, final Fragment fragment) {
        super(context, R.layout.list_row_gridview, fragment);

        this.gridView = gridView;
    }

    public void clearItemIds() {
        itemIds.clear();
    }

    /**
     * Add by entry
     * @param entry Diary object
     */
    public void addEntry(Diary entry) {
        // Empty-day placeholders (id 0) and any non-positive ids still join the grid but stay out
        // of itemIds, so the pager opened from a cell only pages through entries with positive
        // ids.
        if (entry.getDiaryId() > 0) {
            itemIds.add(Long.valueOf(entry.getDiaryId()));
        }

        super.add(entry);
    }

    /**
     * Add by entry
     * @param entry Object
     */
    @Override
    public void add(Object entry) {
        // Routing the generic add through addEntry keeps itemIds in step with the items; anything
        // that is not a Diary fails the cast with a ClassCastException.
        addEntry((Diary) entry);
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        CalendarCellHolder holder = null;

        if (vi == null) {
            vi = inflater.inflate(R.layout.list_row_gridview_cell, null);

            // Cell height is a quarter of the screen width, e.g. a 720 px wide display gives 180
            // px tall cells.
            vi.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (My365Application.getDisplayMetrics(context).widthPixels / 4)));

            holder = new CalendarCellHolder();

            holder.setCellLayout((RelativeLayout)vi.findViewById(R.id.grid_cell));
            holder.setDayBackground((ImageView)vi.findViewById(R.id.grid_cell_background));
            holder.setMarker((ImageView)vi.findViewById(R.id.grid_cell_marker));
            holder.setTodayIcon((ImageView)vi.findViewById(R.id.grid_cell_today_icon));
            holder.setTodayLabel((TextView)vi.findViewById(R.id.grid_cell_today));
            holder.setDayLabel((TextView)vi.findViewById(R.id.grid_cell_label));

            holder.setEntryLayout((RelativeLayout)vi.findViewById(R.id.grid_cell_entry));
            holder.setEntryIcon((ImageView)vi.findViewById(R.id.grid_cell_entry_icon));
            holder.setThumbnail((ImageView)vi.findViewById(R.id.grid_cell_thumbnail));
            holder.setEntryLabel((TextView)vi.findViewById(R.id.grid_cell_entry_label));

            vi.setTag(holder);
        } else {
            holder = (CalendarCellHolder)vi.getTag();
        }

        // A null item skips all binding and the method returns null.
        final Diary entry = (Diary)getItem(position);

        if (entry != null) {
            if (entry.getDiaryId() == 0) {
                final Date today = new Date();

                holder.getEntryLayout().setVisibility(View.GONE);
                holder.getCellLayout().setVisibility(View.VISIBLE);

                try {
                    holder.getDayLabel().setTypeface(AppFonts.font);
                } catch (Exception e) {
                    // ignored
                }

                holder.getDayLabel().setText(entry.formatDate("d"));

                // Empty-day cells require the fragment to be a CalendarFragment; the cast throws
                // otherwise.
                final int userId = ((CalendarFragment)fragment).getUserFragment().getUserId();

                // Reset before the checks below because a recycled cell may still show the marker
                // from an earlier bind.
                holder.getMarker().setVisibility(View.INVISIBLE);

                // before(today) compares against the current instant, not the start of the day.
                // The marker and tap are offered only when getUserId() equals this
                // calendar's user id.
                if (UserSession.getInstance().getUserId() == userId && entry.getDate().before(today)) {
                    holder.getMarker().setVisibility(View.VISIBLE);

                    holder.getCellLayout().setClickable(true);
                    holder.getCellLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fragment instanceof CalendarFragment) {
                                CalendarFragment calendarFragment = ((CalendarFragment)fragment);

                                // Taps before the calendar reports itself loaded are ignored; once
                                // loaded, the activity is asked for an image for this cell's date.
                                if (calendarFragment.isLoaded()) {
                                    UserFragment userFragment = calendarFragment.getUserFragment();

                                    userFragment.getMyActivity().startGetImage(110, entry.getDate());
                                }
                            }
                        }
                    });
                } else {
                    // A listener set on an earlier bind stays attached to a recycled cell; making
                    // the layout non-clickable keeps taps from reaching it.
                    holder.getCellLayout().setClickable(false);
                }

                holder.getTodayIcon().setVisibility(View.INVISIBLE);
                holder.getTodayLabel().setVisibility(View.INVISIBLE);
                holder.getDayBackground().setVisibility(View.VISIBLE);
                holder.getDayLabel().setVisibility(View.VISIBLE);

                // Same-day test on the year, month and day-of-month fields, ignoring the time. For
                // today's cell the marker is hidden again, but on the user's own calendar the cell
                // can still be tappable without a marker when its date is earlier than the current
                // instant.
                if (entry.getDate().getYear() == today.getYear() && entry.getDate().getMonth() == today.getMonth() && entry.getDate().getDate() == today.getDate()) {
                    holder.getTodayIcon().setVisibility(View.VISIBLE);
                    holder.getTodayLabel().setVisibility(View.VISIBLE);
                    holder.getMarker().setVisibility(View.INVISIBLE);
                    holder.getDayBackground().setVisibility(View.INVISIBLE);
                    holder.getDayLabel().setVisibility(View.INVISIBLE);
                }

                // Sunday and Saturday get their own background and label colour; every other day
                // uses the weekday style.
                if (entry.getDate().getDay() == sundayIndex) { // sunday
                    holder.getDayBackground().setBackgroundResource(R.drawable.cell_sunday);
                    holder.getDayLabel().setTextColor(0xffe7c2b9);
                } else if (entry.getDate().getDay() == saturdayIndex) { // saturday
                    holder.getDayBackground().setBackgroundResource(R.drawable.cell_saturday);
                    holder.getDayLabel().setTextColor(0xffb2d0da);
                } else { // weekday
                    holder.getDayBackground().setBackgroundResource(R.drawable.cell_weekday);
                    holder.getDayLabel().setTextColor(0xffc2c2c2);
                }
            } else {
                // Entry cell: the day layout is hidden and the thumbnail loads as a square a
                // quarter of the screen width on each side.
                holder.getEntryLayout().setVisibility(View.VISIBLE);
                holder.getCellLayout().setVisibility(View.GONE);

                try {
                    holder.getEntryLabel().setTypeface(AppFonts.font);
                } catch (Exception e) {
                    // ignored
                }

                holder.getEntryLabel().setText(entry.formatDate("d"));

                String thumbnailUrl = entry.getThumbnail();

                // Falls back to the full photo URL when the entry has no thumbnail.
                if (thumbnailUrl == null) {
                    thumbnailUrl = entry.getPhoto();
                }

                final int thumbnailSize = getScreenWidth() / 4;

                loadImageSized(thumbnailUrl, holder.getThumbnail(), null, thumbnailSize, thumbnailSize);

                holder.getEntryLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int offset = 0;

                        // Linear scan for the entry's id. The last match wins if the id was added
                        // twice, and an id absent from itemIds (e.g. a negative one) leaves offset
                        // at 0, the first page.
                        for (int i = 0; i < itemIds.size(); i++) {
                            if (((Long)(itemIds.get(i))).equals(entry.getDiaryId())) {
                                offset = i;
                            }
                        }

                        // The pager gets the whole itemIds list, not just this entry, so it can
                        // swipe across every loaded entry.
                        FragmentRouter.showPager(fragment.getMyActivity(), itemIds, offset);
                    }
                });

                // Same weekday split as the empty-day branch, applied to the thumbnail and icon
                // backgrounds.
                if (entry.getDate().getDay() == sundayIndex) { // sunday
                    holder.getThumbnail().setBackgroundResource(R.drawable.pager_sunday);
                    holder.getEntryIcon().setBackgroundResource(R.drawable.pager_sunday);
                    holder.getTodayLabel().setTextColor(0xffe7c2b9);
                } else if (entry.getDate().getDay() == saturdayIndex) { // saturday
                    holder.getThumbnail().setBackgroundResource(R.drawable.pager_saturday);
                    holder.getEntryIcon().setBackgroundResource(R.drawable.pager_saturday);
                    holder.getTodayLabel().setTextColor(0xffb2d0da);
                } else { // weekday
                    holder.getThumbnail().setBackgroundResource(R.drawable.pager_weekday);
                    holder.getEntryIcon().setBackgroundResource(R.drawable.pager_weekday);
                    holder.getTodayLabel().setTextColor(0xffc2c2c2);
                }
            }
        } else {
            vi = null;
        }

        return vi;
    }
}
