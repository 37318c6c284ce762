/*
 * Abstract TimerTask base that holds the scan listener; notifyScanStart calls onScanStart only
 * when a subclass has set mListener.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import java.util.TimerTask;

/**
 * スキャン定期処理リスナ 通知用支援クラス
 * 
 */
public abstract class BeaconScanTimerTaskNotifySupport extends TimerTask
{

	protected BeaconManegerTimerSupport.OnScanTimmerListener mListener;

	/**
	 * スキャン開始時リスナ通知
	 */
	protected void notifyScanStart()
	{
		if (mListener != null)
		{
			mListener.onScanStart();
		}//end if
	}//end notifyScanStart

}
