/*
 * Runs one scan window per timer tick. It tells the listener a window opened and starts a BLE scan
 * with the stored callback. It then posts a Runnable that, 500 ms later, reports the window
 * finished and stops the scan.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

/**
 * 本クラスは定期実行を実現するための仕組みです
 * 
 * 
 */
public class BeaconScanTimerTask extends BeaconScanTimerTaskNotifySupport
{

	BluetoothAdapter.LeScanCallback mLeScanCallback;

	private Handler mScanCronHandler;

	public BeaconScanTimerTask(final BluetoothAdapter.LeScanCallback leScanCallback)
	{
		this(leScanCallback, null);
	}

	public BeaconScanTimerTask(final BluetoothAdapter.LeScanCallback leScanCallback,
			final BeaconManegerTimerSupport.OnScanTimmerListener listener)
	{
		mLeScanCallback = leScanCallback;
		// Handler() binds to the Looper of the constructing thread, so the task must be built on a
		// thread with a Looper; the stop Runnable runs there, not on the timer thread.
		mScanCronHandler = new Handler();
		mListener = listener;
	}//end BeaconScanTimerTask

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run()
	{
		// 定期実行ごとにスキャン開始のタイミング　リスナー
		notifyScanStart();
		BeaconManager.startBeaconScan(mLeScanCallback);
		// スキャン停止タイマー
		mScanCronHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if (mListener != null)
				{
					mListener.onScanFinish();
				}
				BeaconManager.stopBeaconScan(mLeScanCallback);
			}
		}, 500);
	}//end run
}
