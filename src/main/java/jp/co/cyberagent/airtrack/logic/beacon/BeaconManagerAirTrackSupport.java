/*
 * Runs one AirTrack pass. startAirTrackBeacon reads the target UUIDs and starts the UUID match,
 * which drops beacons already listed in sendBeaconList. It then fetches location and ad ID and
 * hands the caller one BeaconEntity per remaining beacon. The steps chain through two static
 * listeners and share the static fields mBeaconList, mlistener and mContext, so a second start
 * before the first finishes overwrites them.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import java.util.ArrayList;

import jp.co.cyberagent.airtrack.connect.entity.BeaconEntity;

public class BeaconManagerAirTrackSupport extends BeaconManagerContainsUuidSupport {

	public interface BeaconManegerAirTrackListener {
		public void onAirTrackFinish(ArrayList entitys);
	}

	static ArrayList mBeaconList;

	public static ArrayList sendBeaconList = new ArrayList();

	protected static BeaconManegerAirTrackListener mlistener;


	 static BeaconManegerContainsUuidListener airTrackListener = new BeaconManegerContainsUuidListener() {
		@Override
		public void onContainsUuidFinish(ArrayList matchedList) {


			ArrayList sendList = new ArrayList();

			// A null matchedList ends the pass without calling the caller's listener.
			if (matchedList != null) {

				for( BLEEntity bleEntity: (ArrayList<BLEEntity>) matchedList){

					// A beacon is skipped when its toString() text is already in sendBeaconList;
					// this class reads that list but never adds to it.
					int index = sendBeaconList.indexOf(bleEntity.toString());
					if(index == -1){
						sendList.add(bleEntity);
					}
				}


				mBeaconList = sendList;
				BeaconManagerAirTrackLogic.initialize(mContext);
				BeaconManagerAirTrackLogic.getBeaconLocation(biiListner);

			}
		}
	};


	static BeaconManagerAirTrackLogic.BeaconIncludedInfoListener biiListner = new BeaconManagerAirTrackLogic.BeaconIncludedInfoListener() {
		@Override
		public void onBeaconIncludeInfoSuccess(BeconIncludeInfoEntity entity) {

			ArrayList entitys = setList(entity);
			// If every matched beacon was filtered out, location is still fetched and the caller
			// receives an empty list.
			mlistener.onAirTrackFinish(entitys);
		}

		private ArrayList setList(BeconIncludeInfoEntity infoEntity) {

			ArrayList entitys = new ArrayList();

			for(BLEEntity bleEntity : (ArrayList<BLEEntity>) mBeaconList){
				BeaconEntity beaconEntity = new BeaconEntity(mContext, bleEntity, infoEntity);
				entitys.add(beaconEntity);
			}

			return entitys;
		}
	};

	/**
	 * Uuidから全てのビーコン情報と突き合わせて同一のものだけを返し、位置情報を追加して返す
	 *
	 * @param listener 結果を受け取るリスナー
	 *
	 */
	public static void startAirTrackBeacon(BeaconManegerAirTrackListener listener) {

		mlistener = listener;

		ArrayList targetUuid = BeaconManagerAirTrackLogic.getTargetUuid(mContext);

		startContainsUuid(targetUuid, airTrackListener);
	}

	/**
	 * スキャンを終了する
	 */
	public static void stopAirTrackBeacon() {
		stopContainsUuid();
	}

}
