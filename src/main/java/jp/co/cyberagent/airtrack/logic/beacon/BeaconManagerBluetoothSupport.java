/*
 * Starts and stops BLE scans on the system Bluetooth adapter, which is looked up from the shared
 * context on the first start and cached in a static field.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * BLEスキャンの開始・停止を行う。
 */
public class BeaconManagerBluetoothSupport extends BeaconManagerPropertySupport {


	private static BluetoothAdapter mBluetoothAdapter;


	@SuppressLint("NewApi")
	public static void startBeaconScan(BluetoothAdapter.LeScanCallback callback) {


		if(mBluetoothAdapter == null){
			BluetoothManager btManager = (BluetoothManager) mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = btManager.getAdapter();
		}

		mBluetoothAdapter.startLeScan(callback);
	}

	@SuppressLint("NewApi")
	public static void stopBeaconScan(BluetoothAdapter.LeScanCallback callback) {
		// Calling stop before any start does nothing, because the adapter is fetched only in
		// startBeaconScan.
		if(mBluetoothAdapter != null){
			mBluetoothAdapter.stopLeScan(callback);
		}
	}

}
