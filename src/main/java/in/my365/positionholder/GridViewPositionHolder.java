/*
 * Records a GridView's first visible position and the top pixel offset of its first child, carries
 * them through a Parcel, and scrolls a grid back to that spot. A value of -1 in either field means
 * nothing is saved. reset sets both fields to -1, and restorePosition acts only when neither is
 * -1. CREATOR reads the two ints in the same order that writeState writes them.
 */
package in.my365.positionholder;

import android.os.Build;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;

public class GridViewPositionHolder extends AbsViewPositionHolder {


	public static final Creator CREATOR = new Creator(){
		public Object createFromParcel(Parcel source){
			GridViewPositionHolder state = new GridViewPositionHolder();
			state.firstVisiblePosition = source.readInt();
			state.topOffset = source.readInt();
			return state;
		}
		public Object[] newArray(int size){
			return new GridViewPositionHolder[size];
		}
	};
	
	int firstVisiblePosition = 0;
	int topOffset = 0;
	
	/**
	 * Starts with both fields at -1, so restoring before any save does nothing.
	 */
	public GridViewPositionHolder(){
		super();
		reset();
	}
	
	public GridViewPositionHolder(GridView view){
		super();
		reset();
		savePosition(view);
	}
	
	private void reset(){
		firstVisiblePosition = -1;
		topOffset = -1;
	}



	@Override
	final void writeState(Parcel out) {
		out.writeInt(firstVisiblePosition);
		out.writeInt(topOffset);
	}

	
	public final void savePosition(View v){
		if(v instanceof GridView){
			GridView g = (GridView)v;
			firstVisiblePosition = g.getFirstVisiblePosition();
			// If no child is laid out, topOffset keeps its old value. After reset it stays -1, so
			// a later restore does nothing.
			if(g.getChildAt(0) != null){
				topOffset = g.getChildAt(0).getTop();
			}
		}
	}
	
	public final void restorePosition(View v, boolean resetAfterRestore){
		if(v instanceof GridView){
			GridView g = (GridView)v;
			boolean willRestoreSpot = (firstVisiblePosition != -1 && topOffset != -1);
			if(willRestoreSpot){
				// From Honeycomb on, the grid scrolls smoothly to the spot. Older versions jump to
				// the position and ignore topOffset.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					g.smoothScrollToPositionFromTop(firstVisiblePosition, topOffset);
				}else{
					g.setSelection(firstVisiblePosition);
				}
				if(resetAfterRestore){
					reset();
				}
			}
		}
	}
	


}
