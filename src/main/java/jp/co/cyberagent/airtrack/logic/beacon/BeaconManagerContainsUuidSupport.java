/*
 * Filters each scan window's beacons against a list of UUIDs. startContainsUuid keeps the list and
 * the caller's listener in static fields, then starts the summary scan with bMsslistener. When a
 * window ends, that listener passes the beacons and the list to
 * BeaconManagerContainsUuidLogic.containsUuid and hands the result to the caller. Because the
 * state is static, a second start replaces the first caller's list and listener.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import java.util.ArrayList;

public class BeaconManagerContainsUuidSupport extends BeaconManagerSummarySupport
{

	protected static ArrayList mMonitoredUuidList;

	/**
	 * Hides the parent's mlistener, which has a different type; bMsslistener reads this one
	 * through the class name.
	 */
	protected static BeaconManegerContainsUuidListener mlistener;

	protected static ArrayList beacons = null;

	public static void startContainsUuid(final ArrayList uuidList, final BeaconManegerContainsUuidListener listener)
	{
		mlistener = listener;
		mMonitoredUuidList = uuidList;
		startBeaconSummary(bMsslistener);

	}

	public static void stopContainsUuid()
	{
		stopBeaconSummary(bMsslistener);
	}

	/**
	 * BeaconManegerSummarySupportListener独自実装
	 * 
	 */
	public static BeaconManegerSummarySupportListener bMsslistener = new BeaconManegerSummarySupportListener() {

		/*
		 * (非 Javadoc)
		 * 
		 * @see jp.co.cyberagent.airtrack.logic.beacon.BeaconManagerSummarySupport.BeaconManegerSummarySupportListener#onScanFinish(java.util.ArrayList)
		 */
		@Override
		public void onScanFinish(final ArrayList beaconlist)
		{
			if (BeaconManagerContainsUuidSupport.mlistener != null)
			{
				final ArrayList cs = BeaconManagerContainsUuidLogic.containsUuid(beaconlist,
						BeaconManagerContainsUuidSupport.mMonitoredUuidList);
				BeaconManagerContainsUuidSupport.mlistener.onContainsUuidFinish(cs);
			}
		}
	};

	/**
	 * (リスナ的な役割) UUIDを包括ビーコン検知後のコールバック
	 * 
	 */
	public interface BeaconManegerContainsUuidListener
	{

		public void onContainsUuidFinish(final ArrayList mcurrentList);
	}
}
