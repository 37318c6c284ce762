/*
 * Adds a size string to the base payload; the inherited create and createJson do not write it.
 */
package jp.co.cyberagent.airtrack.connect.entity;

import android.content.Context;

public class WallTriggerEntity extends AirTrackBaseEntity {

	public WallTriggerEntity(Context context) {
		super(context);
	}

	private String size;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}


}
