/*
 * Narrows a scan result to beacons whose UUID is in the target list. It keeps one beacon per major
 * and minor pair and tags each kept beacon with a distance code derived from its RSSI.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * Uuidを内包するビーコンが存在した場合のパターン
 */
public class BeaconManagerContainsUuidLogic {


	public BeaconManagerContainsUuidLogic() {
	}

	/**
	 * UUIDが一致するビーコンのうち、MajorとMinorの組が重複しないものに
	 * 距離コードを設定して返す。
	 * 例外発生時はnullを返す。
	 */
	public static ArrayList containsUuid(ArrayList scannedList, ArrayList uuidList){

		ArrayList contentsList = new ArrayList();

		try{


			for(Object uuidText  : uuidList){

				for(Object ble : scannedList){

					String uuidBle = ((BLEEntity)ble).getUuid();
					if(((String)uuidText).equals(uuidBle)){

						// The duplicate check spans all target UUIDs. For example, with targets
						// [A, B] and scans A/1/1, A/1/1, B/1/1, A/1/2, only the first A/1/1 and
						// A/1/2 are kept, because B/1/1 repeats pair 1/1.
						if( !isIncludingMajorMinor(contentsList, (BLEEntity)ble)){

							// setDistance changes the caller's BLEEntity in place, so the scanned
							// list also carries the code.
							int distance = BeaconUtility.getDistanceCode( ((BLEEntity)ble).getRssi() );
							((BLEEntity)ble).setDistance(distance);
							contentsList.add(ble);

						}

					}else{
						continue;
					}


				}
			}

		}catch(Exception e){
			// Any exception, such as a non-String UUID or a null major, throws away the partial
			// matches and returns null.
			contentsList = null;
		}

		return contentsList;
	}

	private static boolean isIncludingMajor(List contentsList, BLEEntity entity){

		boolean isContain = false;

		for(Object addedEntity : contentsList){

			if(((BLEEntity)addedEntity).getMajor().equals(entity.getMajor())){
				isContain = true;
				break;
			}

		}

		return isContain;

	}

	private static boolean isIncludingMajorMinor(List contentsList, BLEEntity entity){
		boolean isContain = false;

		for(Object addedEntity : contentsList){

			boolean isMajor = ((BLEEntity)addedEntity).getMajor().equals(entity.getMajor());
			boolean isMinor = ((BLEEntity)addedEntity).getMinor().equals(entity.getMinor());

			if(isMajor && isMinor){
				isContain = true;
				break;
			}
		}


		return isContain;

	}

	private static boolean isIncludingMinor(List contentsList, BLEEntity entity){

		boolean isContain = false;

		for(Object addedEntity : contentsList){

			if(((BLEEntity)addedEntity).getMinor().equals(entity.getMinor())){
				isContain = true;
				break;
			}

		}

		return isContain;

	}

}
