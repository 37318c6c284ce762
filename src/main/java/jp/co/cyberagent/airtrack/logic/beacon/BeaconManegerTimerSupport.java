package jp.co.cyberagent.airtrack.logic.beacon;

import android.bluetooth.BluetoothAdapter;

import java.util.Timer;

/**
 * Android Bluetooth スキャン間隔タイマ支援
 * 
 */
public class BeaconManegerTimerSupport extends BeaconManagerBluetoothSupport
{

	/**
	 * スキャン間隔 (単位ms)
	 */
	private static final long SCAN_INTERVAL = 3000;

	/**
	 * 初回スキャン待機時間 (単位ms)
	 */
	private static final long SCAN_FIRST_INTERVAL = 5000;

	/**
	 * 定期実行
	 */
	private static Timer mScanCronTimer = null;

	/**
	 * Bluetoothスキャン定期実行開始
	 * 
	 * @param leScanCallback
	 */
	public static void startTimerBeaconScan(final BluetoothAdapter.LeScanCallback leScanCallback)
	{
		startTimerBeaconScan(leScanCallback, null);
	}

	/**
	 * Bluetoothスキャン定期実行開始
	 * 
	 * リスナ使用版
	 * 
	 * @param leScanCallback
	 */
	public static void startTimerBeaconScan(final BluetoothAdapter.LeScanCallback leScanCallback,
			final OnScanTimmerListener listener)
	{
		// Daemon timer thread, so it does not keep the process alive. Each call makes a new Timer
		// and replaces the field, after cancelling the one a start before it left running.
		if (mScanCronTimer != null)
		{
			mScanCronTimer.cancel();
		}
		mScanCronTimer = new Timer(true);

		// タイマーを設定
		mScanCronTimer.schedule(new BeaconScanTimerTask(leScanCallback, listener), SCAN_FIRST_INTERVAL, SCAN_INTERVAL);
	}

	/**
	 * Bluetoothスキャン定期実行停止
	 * 
	 * @param leScanCallback
	 */
	public static void stopTimerBeaconScan(final BluetoothAdapter.LeScanCallback leScanCallback)
	{
		// Null until the first start. A cancelled Timer cannot be rescheduled, so start always
		// builds a new one.
		if (mScanCronTimer != null)
		{
			mScanCronTimer.cancel();
		}
		// Stops the scan even when no timer was running.
		BeaconManager.stopBeaconScan(leScanCallback);
	}

	/**
	 * スキャン定期処理リスナ
	 * 
	 */
	public interface OnScanTimmerListener
	{

		/**
		 * スキャン終了
		 */
		public void onScanFinish();

		/**
		 * スキャン開始
		 */
		public void onScanStart();
	}
}
