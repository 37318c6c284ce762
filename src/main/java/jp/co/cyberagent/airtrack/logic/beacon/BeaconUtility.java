/*
 * Reads iBeacon fields out of raw BLE scan records and maps RSSI to distance codes. After the
 * prefix check at offsets 5–8, the UUID is taken from bytes 9–24, the major from bytes 25–26 and
 * the minor from bytes 27–28. Each byte is rendered by IntToHex2, and the Decimal variants parse
 * that hex back into an int.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import android.bluetooth.BluetoothAdapter;

/**
 * Beacon操作Utility
 * 
 */
public class BeaconUtility
{

	/**
	 * Codes 0–3 come from getDistanceCode; 4 and 5 come only from the DidEnter and DidExit
	 * getters.
	 */
	private static final int ENTER = 4;

	private static final int EXIT = 5;

	private static final int FAR = 3;

	private static final int IMMEDIATE = 1;

	private static final int NEAR = 2;

	private static final int UNKNOWN = 0;

	/**
	 * 指定された値を２桁の16進数で表現
	 * 
	 * @param i
	 * @return
	 */
	public static String IntToHex2(final int i)
	{
		// Only the low 8 bits of i are used: 0x1A gives "1A", and both 0x1FF and -1 give "FF".
		// Callers mask each byte with 0xff first.
		final char hex_2[] = {
				Character.forDigit(i >> 4 & 0x0f, 16), Character.forDigit(i & 0x0f, 16) };
		final String hex_2_str = new String(hex_2);
		return hex_2_str.toUpperCase();
	}

	/**
	 * RSSIから区間を判定
	 * 
	 * @param rssi
	 * @return
	 */
	public static int getDistanceCode(final int rssi)
	{
		int distanceCode = UNKNOWN;

		// The thresholds are strict: -30 gives IMMEDIATE, -40 and -50 give NEAR, and -59 and below
		// give FAR. The branches cover every int, so the UNKNOWN default is always replaced.
		if (rssi > -40)
		{
			// 0cm
			distanceCode = IMMEDIATE;
		}
		else
			if (rssi > -59)
			{
				// 10cmいないくらい
				distanceCode = NEAR;
			}
			else
				if (rssi <= -59)
				{
					// ゾーンに含まれていないが、表示範囲内
					distanceCode = FAR;
				}//end if

		return distanceCode;
	}

	public static int getDistanceCodeDidEnter()
	{
		return ENTER;
	}

	public static int getDistanceCodeDidExit()
	{
		return EXIT;
	}

	/**
	 * ScanRecordから　major値を取得
	 * 
	 * @param scanRecord
	 * @return
	 */
	public static String getMajor(final byte[] scanRecord)
	{
		// Returns null unless isJusticeRecord accepts the record; bytes 0x00, 0x01 give "0001".
		if (!isJusticeRecord(scanRecord))
		{
			return null;
		}
		final StringBuilder major = new StringBuilder();
		major.append(IntToHex2(0xff & scanRecord[25]));
		major.append(IntToHex2(0xff & scanRecord[26]));

		return major.toString();
	}

	/**
	 * ScanRecordから　major値を取得
	 * 
	 * @param scanRecord
	 * @return
	 */
	public static int getMajor2Decimal(final byte[] scanRecord)
	{
		// No record check is made here, so the array needs at least 27 bytes. Bytes 0xFF, 0xFF
		// give "FFFF", which parses to 65535.
		final StringBuilder major = new StringBuilder();
		major.append(IntToHex2(0xff & scanRecord[25]));
		major.append(IntToHex2(0xff & scanRecord[26]));

		return hexadecimal2Decimal(major.toString());
	}

	/**
	 * ScanRecordから　minor値を取得
	 * 
	 * @param scanRecord
	 * @return
	 */
	public static String getMinor(final byte[] scanRecord)
	{
		if (!isJusticeRecord(scanRecord))
		{
			return null;
		}
		final StringBuilder minor = new StringBuilder();

		minor.append(IntToHex2(0xff & scanRecord[27]));

		minor.append(IntToHex2(0xff & scanRecord[28]));

		return minor.toString();
	}

	/**
	 * ScanRecordから　minor値を取得
	 * 
	 * @param scanRecord
	 * @return
	 */
	public static int getMinor2Decimal(final byte[] scanRecord)
	{
		// Unchecked like getMajor2Decimal, so the array needs at least 29 bytes; bytes 0x00, 0x0A
		// give 10.
		final StringBuilder minor = new StringBuilder();

		minor.append(IntToHex2(0xff & scanRecord[27]));

		minor.append(IntToHex2(0xff & scanRecord[28]));

		return hexadecimal2Decimal(minor.toString());
	}

	/**
	 * ScanRecordからUUID値を取得
	 * 
	 * @param scanRecord
	 * @return
	 */
	public static String getUUID(final byte[] scanRecord)
	{
		if (!isJusticeRecord(scanRecord))
		{
			return null;
		}
		// The 16 bytes are grouped 4-2-2-2-6 with hyphens, giving a 36-character uppercase string.
		final StringBuilder uuid = new StringBuilder();

		uuid.append(IntToHex2(0xff & scanRecord[9]));
		uuid.append(IntToHex2(0xff & scanRecord[10]));
		uuid.append(IntToHex2(0xff & scanRecord[11]));
		uuid.append(IntToHex2(0xff & scanRecord[12]));

		uuid.append("-");
		uuid.append(IntToHex2(0xff & scanRecord[13]));
		uuid.append(IntToHex2(0xff & scanRecord[14]));
		uuid.append("-");

		uuid.append(IntToHex2(0xff & scanRecord[15]));
		uuid.append(IntToHex2(0xff & scanRecord[16]));

		uuid.append("-");

		uuid.append(IntToHex2(0xff & scanRecord[17]));
		uuid.append(IntToHex2(0xff & scanRecord[18]));

		uuid.append("-");

		uuid.append(IntToHex2(0xff & scanRecord[19]));
		uuid.append(IntToHex2(0xff & scanRecord[20]));
		uuid.append(IntToHex2(0xff & scanRecord[21]));
		uuid.append(IntToHex2(0xff & scanRecord[22]));
		uuid.append(IntToHex2(0xff & scanRecord[23]));
		uuid.append(IntToHex2(0xff & scanRecord[24]));

		return uuid.toString();
	}

	/**
	 * 16進数表記を10進数表記に変換
	 * 
	 * @param hexadecimal
	 * @return
	 */
	public static int hexadecimal2Decimal(final String hexadecimal)
	{
		// Throws NumberFormatException on empty or non-hex text; four hex digits always fit,
		// reaching at most 65535.
		final int decimal = Integer.parseInt(hexadecimal, 16);
		return decimal;
	}

	/**
	 * uuid,majorの両方の値が設定されているかを判定
	 * 
	 * 両方とも設定されていればtrue
	 */
	public static boolean isBeacon(final CharSequence uuid, final CharSequence major)
	{
		// isEmpty also treats "0" as empty, so a major of "0" makes this false.
		final boolean isempty_uuid = isEmpty(uuid);
		final boolean isempty_major = isEmpty(major);

		return (!isempty_uuid && !isempty_major) ? true : false;
	}

	/**
	 * ScanRecordから接続対象のビーコンかを判定
	 * 
	 * @param scanRecord
	 * @return
	 */
	public static boolean isBeacon(final byte[] scanRecord)
	{
		// iBeaconかどうかチェック
		if (!(scanRecord[5] == 0x4c && scanRecord[6] == 0x00 && scanRecord[7] == 0x02 && scanRecord[8] == 0x15))
		{
			return false;
		}
		return true;
	}

	/**
	 * Bluetoothの設定が「ON」か
	 */
	public static boolean isBluetoothSetting(final BluetoothAdapter mBluetoothAdapter)
	{
		// Throws NullPointerException when given a null adapter.
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * 文字列が""、0、nullの場合trueを返す
	 * 
	 * @param cs
	 * @return
	 */
	public static boolean isEmpty(final CharSequence cs)
	{
		return (cs == null) || (cs.length() == 0) || (cs.equals("0")) ? true : false;
	}

	/**
	 * Justiceのレコードか
	 * 
	 * @param scanRecord
	 * @return
	 */
	public static boolean isJusticeRecord(final byte[] scanRecord)
	{
		// Unlike isBeacon(byte[]), this checks the length first: more than 30 bytes covers offset
		// 28, the last byte the minor getters read.
		if (scanRecord.length <= 30)
		{
			return false;
		}
		if ((scanRecord[5] == 0x4c) && (scanRecord[6] == 0x00) && (scanRecord[7] == 0x02) && (scanRecord[8] == 0x15))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
