/*
 * Records a ListView's first visible position and the top pixel offset of its first child, carries
 * them through a Parcel, and jumps a list back to that spot. Either field at -1 means nothing is
 * saved. reset sets both to -1, and restorePosition acts only when neither is -1. CREATOR reads
 * the two ints in writeState's order.
 */
package in.my365.positionholder;

import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

public class ListViewPositionHolder extends AbsViewPositionHolder {


	public static final Creator CREATOR = new Creator(){
		public Object createFromParcel(Parcel source){
			ListViewPositionHolder state = new ListViewPositionHolder();
			state.firstVisiblePosition = source.readInt();
			state.topOffset = source.readInt();
			return state;
		}
		public Object[] newArray(int size){
			return new ListViewPositionHolder[size];
		}
	};
	
	int firstVisiblePosition = 0;
	int topOffset = 0;
	
	public ListViewPositionHolder(){
		super();
		reset();
	}
	
	public ListViewPositionHolder(ListView view){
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
		if(v instanceof ListView){
			ListView l = (ListView)v;
			firstVisiblePosition = l.getFirstVisiblePosition();
			// If no child is laid out, topOffset keeps its old value, which is -1 after reset, so
			// a later restore does nothing.
			if(l.getChildAt(0) != null){
				topOffset = l.getChildAt(0).getTop();
			}
		}
	}
	
	public final void restorePosition(View v, boolean resetAfterRestore){
		if(v instanceof ListView){
			ListView l = (ListView)v;
			boolean willRestoreSpot = (firstVisiblePosition != -1 && topOffset != -1);
			if(willRestoreSpot){
				// Puts the saved item's top edge topOffset pixels below the list's top. For
				// example, position 12 with offset -30 shows item 12 partly scrolled off.
				l.setSelectionFromTop(firstVisiblePosition, topOffset);
				if(resetAfterRestore){
					reset();
				}
			}
		}
	}
	


}
