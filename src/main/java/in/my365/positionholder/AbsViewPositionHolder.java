/*
 * Base for parcelable scroll-position holders: writeToParcel passes the parcel to each subclass's
 * writeState, which sets the field order.
 */
package in.my365.positionholder;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsViewPositionHolder implements Parcelable{
	
	abstract void writeState(Parcel dest);

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		writeState(dest);
	}



}
