package in.my365.fragment;

import android.view.View;
import android.widget.GridView;

/**
 * Base of the grid screens. The grid is the view with the id android.R.id.list; the pull-to-refresh
 * screens give their inner grid that id when they build the view.
 */
public class MyGridFragment extends MyFragment {

    private GridView gridView = null;

    /**
     * Null until the view is built, or when it holds no grid with the id android.R.id.list.
     */
    public final GridView getGridView() {
        if (gridView == null) {
            initGridView();
        }
        return gridView;
    }

    public final void initGridView() {
        View grid = findFragmentView(android.R.id.list);
        gridView = (grid instanceof GridView) ? (GridView) grid : null;
    }

    @Override
    public void onDestroyView() {
        gridView = null;
        super.onDestroyView();
    }
}
