package jp.co.cyberagent.airtrack.logic.beacon;

import java.util.ArrayList;

/**
 * スキャン状態Callback
 * 
 */
public interface ScanStatusCallback
{

	/**
	 * スキャン開始時
	 */
	public void onStartBeaconScan();

	/**
	 * スキャン停止(タイムアウト)
	 * 
	 * @param beaconList
	 */
	public void onStopBeaconScan(ArrayList beaconList);
}
