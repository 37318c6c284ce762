/*
 * Keeps referrer records in table mst_referrer and purchase records in trn_billing of a SQLite
 * database named referrer, schema version 2. onCreate builds mst_referrer and then calls
 * createBillingTable, which adds the referer_id column and creates trn_billing. onUpgrade from
 * version 1 runs the same helper, so both paths end with the same schema. Every public method is
 * synchronized on the instance, opens the writable database itself and closes it before returning,
 * so no caller holds a handle between calls. Rows start unsent and are flipped to sent = 1 by
 * markSent or markBillingSent.
 */
package com.valdadex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ReferrerDatabase extends SQLiteOpenHelper {
	
	private static final String TAG = ReferrerDatabase.class.getCanonicalName();
	
	/**
	 * queryUnsentReferrerRow reads columns by position. The order in onCreate must stay in step with
	 * indexes 0 to 16, and referer_id, added by ALTER TABLE, is index 17.
	 */
	private static String idColumn = "_id";
	private static String referrerColumn = "referrer";
	private static String dateColumn = "date";
	private static String appNameColumn = "appname";
	private static String pkgNameColumn = "pkgname";
	private static String verCodeColumn = "vercode";
	private static String verNameColumn = "vername";
	private static String brandColumn = "brand";
	private static String manufacturerColumn = "manufacturer";
	private static String modelColumn = "model";
	private static String osverColumn = "osver";
	private static String operatorColumn = "operator";
	private static String countryColumn = "country";
	private static String firstInstallColumn = "first_install";
	private static String updateFromColumn = "update_from";
	private static String updateCountColumn = "update_count";
	/**
	 * The sent column holds 0 for unsent and 1 for sent, and the queries below test it against
	 * those literal values.
	 */
	private static String sentColumn = "sent";
	
	private Context context = null;

	/**
	 * SQLiteOpenHelper opens the database lazily on the first getWritableDatabase call, running
	 * onCreate when no file exists or onUpgrade when the stored version is below 2.
	 */
	public ReferrerDatabase(Context context) {
		super(context, "referrer", null, 2);
		this.context = context;
	}
	
	//課金トラッキング用テーブル作成
	private static void createBillingTable(SQLiteDatabase db) {
		
		//mst_referrerテーブルにrefererIdカラムを追加
		db.execSQL("ALTER TABLE mst_referrer " +
				" ADD COLUMN " +
				"referer_id" + " text " );
		
		//トランザクションテーブルの作成
		db.execSQL("CREATE TABLE trn_billing ( " +
				idColumn + " integer PRIMARY KEY, " +
				"referer_id" + " text , " +
				"order_id" + " text, " +
				"product_id" + " text, " +
				"purchase_time" + " text, " +
				"purchase_state" + " integer , " +
				"developer_payload" + " text , " +
				sentColumn + " integer " +
				")   ");
		
	}//createBillingTable

	private synchronized boolean isDuplicate(String pkgName, String dateData) {

		SQLiteDatabase db = this.getWritableDatabase();
		
		boolean exec = false;
			
		String where = "";
		
		//重複データがリファラーのDB中にあるかどうかを調べる
		where += pkgNameColumn + " = " + "'" + pkgName+ "'" + " AND ";
		where += sentColumn + " = " + "1" + " " ;
		where += " AND NOT " + dateColumn + " = " + "'" + dateData + "' ";
		
		long rows = 0l;
		exec = (rows != 0);
		
		db.close();
		
		return exec;

	}//isDuplicate
	
	//リファラーの追加
	public synchronized boolean insertReferrer(ContentValues values) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		boolean exec = false;
		
		// insert returns the new row id or -1 on failure, so any other value counts as success;
		// the keys in values must be mst_referrer column names.
		long rows = db.insert("mst_referrer", "", values);
		exec = (rows != -1);
		
		db.close();
		
		return exec;
		
	}//insertReferrer

	//リファラーのテーブルに該当する情報があり送信済みかどうかを調べる
	public synchronized boolean isReferrerSent(String pkgName, int verCode) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		boolean exec = false;
		
		try {
			
			String[] columns = {sentColumn};
			
			String where = "";
			where += pkgNameColumn + "=" + "?" + " and ";
			where += verCodeColumn + " = " + verCode + " ";
			String[] whereArgs = {pkgName};
			// Newest row first, so only the most recent record for this package and version code
			// decides the answer; for example rows with _id 4 (sent 1) and _id 7 (sent 0) give
			// false.
			String orderBy = idColumn + " " + "DESC ";
			
			// A failed query is reported as not sent instead of being thrown.
			try {
				
				Cursor c = db.query("mst_referrer", columns, where, whereArgs, null, null, orderBy);
				
				//送信済みすかどうかを調べる
				boolean sent = false;
				
				// With no matching row, sent stays false.
				if (c.moveToNext()) {
					sent = (c.getInt(0) == 1);
				}
				
				c.close();
				
				exec = sent;
				
				return exec;
				
				
			} catch (Exception ex) {
				//データベースに問題があるか、リカバリ不能なエラーが発生した
				return false;
			}
			
		} finally {
			// The finally block closes the database on the normal return and on the exception path
			// alike.
			db.close();
		}
		
	}//isReferrerSent
	
	//リファラー送信済み　更新
	public synchronized boolean markSent(String pkgName, String installDate) {
		
		//一応呼び出し
		isDuplicate(pkgName, installDate);
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		//送信フラグ 設定
		ContentValues updateValues = new ContentValues();
		updateValues.put(sentColumn, 1);
		
		boolean exec = false;
			
		//更新実行
		String where = "";
		where += pkgNameColumn + " = " + "?" + " AND ";
		where += dateColumn + " = " + "?";
		String[] whereArgs = {pkgName, installDate};
		// Every row with this package and exactly this date string is flagged, not just one; the
		// result is true when at least one row changed, so an unknown date gives false.
		long rows = db.update("mst_referrer", updateValues, where, whereArgs);
		exec = (rows != 0);
		
		db.close();
		
		return exec;
		
	}//markSent

	public synchronized int[] getInstallInfo(String pkgName) {
		
		//インストールデータ
		int[] installData = new int[3];
		// All three slots at -1 mean either no record or a read error; the two cases give the same
		// array.
		installData[0] = -1;
		installData[1] = -1;
		installData[2] = -1;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {
			
			String[] columns = 
					{firstInstallColumn , verCodeColumn , updateCountColumn};
			
			String where = pkgNameColumn  +" = ?";
			String[] whereArgs = {pkgName};
			// Highest vercode first, so the slots [first_install, vercode, update_count] come from
			// the newest version's row; for example rows with vercode 3 and 5 yield the row of
			// version 5.
			String orderBy = verCodeColumn + " DESC ";
			
			try {
				
				Cursor c = db.query("mst_referrer", 
						columns, where, whereArgs, null, null, orderBy);
				
				if (c.moveToNext()) {
					installData[0] = c.getInt(0);
					installData[1] = c.getInt(1);
					installData[2] = c.getInt(2);
				}
				
				c.close();
				
				
			} catch (Exception ex) {
				//データベースに問題があるか、リカバリ不能なエラーが発生した
				installData[0] = -1;
				installData[1] = -1;
				installData[2] = -1;
			}
			
			return installData;
			
		} finally {
			db.close();
		}
		
	}//getInstallInfo
	
	//未送信のレコードを1つ取得(登録日時Desc)
	public synchronized HashMap queryUnsentReferrerRow(String pkgName) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		HashMap row = new HashMap();
		
		try {
			
			String where = pkgNameColumn+"=" +"?";
			where += " and ";
			where += sentColumn+"=0";
			String[] whereArgs = {pkgName};
			String orderBy = idColumn + " " + "DESC ";
			// LIMIT 1 with _id DESC picks only the newest unsent row, so the loop below runs at
			// most once and the map stays empty when no such row exists.
			String limit = "1";
			
			try {
				
				// A null column list selects every column, which the positional reads below depend
				// on.
				Cursor c = db.query(
						"mst_referrer", null, where, whereArgs, null, null, orderBy, limit);
				
				
				
				while (c.moveToNext()) {
					
					// Integer columns are converted to strings, so every value in the map is a
					// String.
					String sid = Integer.toString(c.getInt(0));
					row.put(idColumn, sid);
					row.put(referrerColumn, c.getString(1));
					row.put(dateColumn, c.getString(2));
					row.put(appNameColumn, c.getString(3));
					row.put(pkgNameColumn, c.getString(4));
					row.put(verCodeColumn, c.getString(5));
					row.put(verNameColumn, c.getString(6));
					row.put(brandColumn, c.getString(7));
					row.put(manufacturerColumn, c.getString(8));
					row.put(modelColumn, c.getString(9));
					row.put(osverColumn, c.getString(10));
					row.put(operatorColumn, c.getString(11));
					row.put(countryColumn, c.getString(12));
					row.put(firstInstallColumn, Integer.toString(c.getInt(13)));
					row.put(updateFromColumn, Integer.toString(c.getInt(14)));
					row.put(updateCountColumn, Integer.toString(c.getInt(15)));
					row.put(sentColumn, Integer.toString(c.getInt(16)));
					row.put("referer_id", c.getString(17));
				}
				
				c.close();
				
				return row;
				
			} catch (Exception ex) {
				//無視
				row = null;
				// null here, unlike the empty map, tells the caller that the query failed.
				return row;
			}
			
		} finally {
			db.close();
		}
		
	}//queryUnsentReferrerRow
	
	
	//課金情報 登録
	public synchronized boolean insertBilling(ContentValues values) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		boolean exec = false;
		
		// Same success rule as insertReferrer: -1 from insert means the row was not stored.
		long rows = db.insert("trn_billing", "", values);
		exec = (rows != -1);
		
		db.close();
		
		return exec;
		
	}//insertBilling
	
	//課金情報 送信済み 更新
	public synchronized boolean markBillingSent(String refererId , String orderId) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		//送信フラグ 設定
		ContentValues updateValues = new ContentValues();
		updateValues.put(sentColumn, 1);
		
		boolean exec = false;
			
		String where = "";
		where += "referer_id LIKE ? ";
		where += " AND ";
		where += "order_id = ?";
		// The % wildcards on both sides match referer_id as a substring, while order_id must match
		// exactly; for example refererId abc also matches a stored value xabcx.
		String[] whereArgs = {"%" + refererId + "%", orderId};
		long rows = db.update("trn_billing", updateValues, where, whereArgs);
		// True when at least one billing row was flagged.
		exec = (rows != 0);
		
		db.close();
		
		return exec;
		
	}//markBillingSent	
	
	//未送信のレコードを1つ取得(登録日時Desc)
	public synchronized HashMap getUnsentReferrerRow(String pkgName) {
		// Gives the same result as queryUnsentReferrerRow, including null when the query fails.
		return this.queryUnsentReferrerRow(pkgName);
	}//getUnsentReferrerRow
	
	public synchronized boolean existsOnDate(String pkgName , String installDate) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {
			
			boolean exists = false;
			
			String where = pkgNameColumn + "=? " + " and ";
			where += dateColumn + "=?" + " ";
			String[] whereArgs = {pkgName, installDate};
			String orderBy = null;
			
			try {
				
				Cursor c = db.query(
						"mst_referrer", null, where, whereArgs, null, null, orderBy);
				
				// moveToNext is true as soon as one row matched, so any record with this package
				// and date counts as existing.
				exists = c.moveToNext();
				
				c.close();
				
				return exists;
				
			} catch (Exception ex) {
				//無視
				return false;
			}
			
		} finally {
			db.close();
		}
		
	}//existsOnDate
	
	//未送信の課金レコードを全て取得(_id Desc)
	public synchronized ArrayList getUnsentBillings(String refererId) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList ar_row = new ArrayList();
		
		try {
			
			String refWhere = "referer_id";
			String where = refWhere + " LIKE " + "? ";
			where += " and ";
			where += sentColumn+"=0";
			// Matches any referer_id containing refererId, in the same way as markBillingSent.
			String[] whereArgs = {"%" + refererId + "%"};
			String orderBy = idColumn + " " + "DESC ";
			
			try {
				
				Cursor c = db.query(
						"trn_billing", null, where, whereArgs, null, null, orderBy);
				
				// Every unsent match is collected, newest _id first; positions 0 to 7 follow the
				// column order of trn_billing in createBillingTable.
				while (c.moveToNext()) {
					
					ContentValues row = new ContentValues();
					
					String sid = Integer.toString(c.getInt(0));
					row.put(idColumn, sid);
					row.put("referer_id", c.getString(1));
					row.put("order_id", c.getString(2));
					row.put("product_id", c.getString(3));
					row.put("purchase_time", c.getString(4));
					// purchase_state and sent are stored as strings, like the _id above.
					row.put("purchase_state", Integer.toString(c.getInt(5)));
					row.put("developer_payload", c.getString(6));
					row.put(sentColumn, Integer.toString(c.getInt(7)));
					
					ar_row.add(row);
					
				}
				
				c.close();
				
				return ar_row;
				
			} catch (Exception ex) {
				//無視
				ar_row = null;
				// null signals a failed query, while no matches give an empty list.
				return ar_row;
			}
			
		} finally {
			db.close();
		}
		
	}//getUnsentBillings	

	/**
	 * referer_id is not listed here because createBillingTable appends it afterwards, which makes
	 * it the last column at index 17.
	 */
	@Override
	public synchronized void onCreate(SQLiteDatabase db) {

		//リファラーテーブル作成
		db.execSQL("CREATE TABLE mst_referrer ( " +
				idColumn + " integer PRIMARY KEY, " +
				referrerColumn + " text, " +
				dateColumn + " text, " + 
				appNameColumn + " text, " + 
				pkgNameColumn + " text, " +
				verCodeColumn + " integer, " +
				verNameColumn + " text, " +
				brandColumn + " text, " +
				manufacturerColumn + " text, " +
				modelColumn + " text, " +
				osverColumn + " text, " +
				operatorColumn + " text, " +
				countryColumn + " text, " +
				firstInstallColumn + " integer, " +
				updateFromColumn + " integer, " +
				updateCountColumn + " integer, " +
				sentColumn + " integer " +
				")   ");

		//課金テーブル作成
		createBillingTable(db);
		
	}//onCreate

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		
		// Only the step from version 1 to 2 is handled; any other pair of versions changes
		// nothing.
		if (oldVersion == 1 && newVersion == 2) {
			
			//課金テーブル作成
			createBillingTable(db);
		}
		
	}//onUpgrade


}
