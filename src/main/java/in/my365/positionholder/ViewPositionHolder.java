/*
 * Saves a plain View's scrollX and scrollY, carries them through a Parcel in writeState's order,
 * and scrolls the view back with scrollTo. A value of -1 on either axis stands for nothing saved.
 */
package in.my365.positionholder;

import android.os.Parcel;
import android.view.View;

public class ViewPositionHolder extends AbsViewPositionHolder {


	public static final Creator CREATOR = new Creator(){
		public Object createFromParcel(Parcel source){
			ViewPositionHolder state = new ViewPositionHolder();
			state.scrollX = source.readInt();
			state.scrollY = source.readInt();
			return state;
		}
		public Object[] newArray(int size){
			return new ViewPositionHolder[size];
		}
	};
	
	int scrollX = -1;
	int scrollY = -1;
	
	public ViewPositionHolder(){
		super();
		reset();
	}
	
	public ViewPositionHolder(View view){
		super();
		reset();
		savePosition(view);
	}
	
	private void reset(){
		scrollX = -1;
		scrollY = -1;
	}



	@Override
	final void writeState(Parcel out) {
		out.writeInt(scrollX);
		out.writeInt(scrollY);
	}

	
	public final void savePosition(View v){
		// Unlike the list holders, any View is accepted and both values are always overwritten.
		scrollX = v.getScrollX();
		scrollY = v.getScrollY();
	}
	
	public final void restorePosition(View v, boolean resetAfterRestore){
		// A scroll of -1 on either axis is read as unsaved, so such a position is never restored.
		// A null view is also skipped.
		boolean willRestoreSpot = (scrollX != -1 && scrollY != -1);
		if(willRestoreSpot && v != null ){
			v.scrollTo(scrollX, scrollY);
			if(resetAfterRestore){
				reset();
			}
		}
	}
	


}
