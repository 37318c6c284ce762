/*
 * Reports whether code equals any element of codeList, casting each element to String during a
 * linear scan.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import java.util.ArrayList;

/**
 * iBeaconの振り分け処理。配列、UUIDの情報で更に振り分ける
 */
public class BeaconLogic {

	/**
	 * AirTrackビーコンの有無を判定する
	 */
	public boolean isTargetBeacon(ArrayList codeList ,String code){
		for(Object uuid: codeList){
			if(((String)uuid).equals(code)){
				return true;
			}
		}
		return false;
	}


}
