package jp.co.cyberagent.airtrack.logic.beacon;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * Android Bluetooth支援
 * 
 */
@SuppressLint ("NewApi")
public class BeaconManagerSummarySupport extends BeaconManegerTimerSupport implements BluetoothAdapter.LeScanCallback,
		BeaconManegerTimerSupport.OnScanTimmerListener
{

	// Shared by every instance; the last start or stop call decides which listener receives
	// results.
	protected static BeaconManegerSummarySupportListener mlistener;

	/**
	 * 感知したビーコン一時保存用
	 */
	protected static ArrayList beacons = null;

	/**
	 * スキャンを開始
	 */
	public static void startBeaconSummary(final BeaconManegerSummarySupportListener listener)
	{
		// Must be set before the timer starts, since onScanFinish calls it without a null check.
		mlistener = listener;
		// One instance acts as both the LE scan callback and the timer listener, so found beacons
		// and the scan window use the same static list.
		final BeaconManagerSummarySupport bmss = new BeaconManagerSummarySupport();
		BeaconManegerTimerSupport.startTimerBeaconScan(bmss, bmss);
	}

	/**
	 * スキャンを停止
	 */
	public static void stopBeaconSummary(final BeaconManegerSummarySupportListener listener)
	{
		mlistener = listener;
		BeaconManegerTimerSupport.stopTimerBeaconScan(new BeaconManagerSummarySupport());
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.bluetooth.BluetoothAdapter.LeScanCallback #onLeScan(android.bluetooth.BluetoothDevice, int, byte[])
	 */
	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
	{
		// beacons一旦保存
		// Results arrive on the Bluetooth thread, the window opens on the timer thread and closes
		// on the starting thread, so all three hold the class's lock while they use beacons.
		synchronized (BeaconManagerSummarySupport.class)
		{
			if (beacons != null)
			{
				// Results arriving outside a scan window find beacons null and are dropped.
				final BLEEntity entity = new BLEEntity(device, rssi, scanRecord);
				beacons.add(entity);
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.cyberagent.airtrack.logic.beacon.BeaconManegerTimerSupport.OnScanTimmerListener#onScanFinish()
	 */
	@Override
	public void onScanFinish()
	{
		synchronized (BeaconManagerSummarySupport.class)
		{
			// 表示ビーコン群を更新
			mlistener.onScanFinish(beacons);
			// The listener keeps the finished list; the next onScanStart makes a fresh one.
			beacons = null;
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.cyberagent.airtrack.logic.beacon.BeaconManegerTimerSupport.OnScanTimmerListener#onScanStart()
	 */
	@Override
	public void onScanStart()
	{
		synchronized (BeaconManagerSummarySupport.class)
		{
			beacons = new ArrayList();
		}
	}//end onScanStart

	/**
	 * (リスナ的な役割)
	 * 
	 * 
	 */
	public interface BeaconManegerSummarySupportListener
	{

		/**
		 * @param mcurrentList
		 */
		public void onScanFinish(final ArrayList mcurrentList);
	}
}
