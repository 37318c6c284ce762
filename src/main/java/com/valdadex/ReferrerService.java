/*
 * Handles four intent actions in onStartCommand, each against a new ReferrerDatabase, and stops
 * itself for that start id afterwards. An install-referrer broadcast stores a referrer row, then
 * hands the package's newest unsent row to ReferrerSender. The app-boot action does the same only
 * while that version is not marked sent, and it stores a row only when the unsent query returns an
 * empty map. SEND_COMPLETED marks the package's row for that install date as sent, and a
 * purchase-state change stores each order of the signed data as a billing row.
 */
package com.valdadex;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores install referrers and in-app purchases in ReferrerDatabase and hands the newest unsent
 * referrer to ReferrerSender, which reports back with SEND_COMPLETED or SEND_FAILED.
 */
public class ReferrerService extends Service {

	/**
	 * Binding is not supported: the service is only used through startService-style intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an intent without an action skips all work and goes straight to
		// stopSelf.
		String action = (intent != null) ? intent.getAction() : null;
		if (action != null) {
			ReferrerDatabase db = new ReferrerDatabase(this);
			String pkgName = intent.getStringExtra("pkgName");
			// Storing comes first, so sendUnsent can pick up the row just inserted unless
			// storeReferrer skipped it as a same-date duplicate.
			if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
				storeReferrer(db, intent);
				sendUnsent(db, pkgName);
			} else if ("com.valdadex.action.APP_BOOTED".equals(action)) {
				// A missing verCode extra reads as -1.
				if (!db.isReferrerSent(pkgName, intent.getIntExtra("verCode", -1))) {
					HashMap row = db.queryUnsentReferrerRow(pkgName);
					// A row is stored only when the query returns an empty map. A null result
					// skips storing, and sendUnsent then returns at once on the same null.
					if (row != null && row.isEmpty()) {
						storeReferrer(db, intent);
					}
					sendUnsent(db, pkgName);
				}
			} else if ("com.valdadex.action.SEND_COMPLETED".equals(action)) {
				db.markSent(pkgName, intent.getStringExtra("installDate"));
			} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
				storePurchases(db, intent.getStringExtra("signedData"));
			}
		}
		// stopSelf(startId) stops the service only if no newer start request has arrived, so
		// overlapping intents are still handled. START_NOT_STICKY keeps the system from recreating
		// it after a kill.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void storeReferrer(ReferrerDatabase db, Intent intent) {
		String pkgName = intent.getStringExtra("pkgName");
		String installDate = intent.getStringExtra("installDate");
		// One row per package and install date: a repeat broadcast for the same date adds nothing.
		if (db.existsOnDate(pkgName, installDate)) {
			return;
		}
		int verCode = intent.getIntExtra("verCode", -1);
		// {first_install, vercode, update_count} of the newest version stored so far
		int[] installed = db.getInstallInfo(pkgName);
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		ContentValues values = new ContentValues();
		values.put("referrer", intent.getStringExtra("referrer"));
		values.put("date", installDate);
		values.put("appname", intent.getStringExtra("appName"));
		values.put("pkgname", pkgName);
		values.put("vercode", verCode);
		values.put("vername", intent.getStringExtra("verName"));
		values.put("brand", Build.BRAND);
		values.put("manufacturer", Build.MANUFACTURER);
		values.put("model", Build.MODEL);
		values.put("osver", Build.VERSION.RELEASE);
		values.put("operator", telephony.getNetworkOperatorName());
		values.put("country", telephony.getNetworkCountryIso());
		// A stored version of -1 means no earlier row, so this is a first install. A higher
		// version counts as an update: stored {1, 5, 2} with verCode 7 gives first_install 0,
		// update_from 5 and update_count 3. A same or lower version keeps the stored flag and
		// count, with update_from -1.
		if (installed[1] == -1) {
			values.put("first_install", 1);
			values.put("update_from", -1);
			values.put("update_count", 0);
		} else if (verCode > installed[1]) {
			values.put("first_install", 0);
			values.put("update_from", installed[1]);
			values.put("update_count", installed[2] + 1);
		} else {
			values.put("first_install", installed[0]);
			values.put("update_from", -1);
			values.put("update_count", installed[2]);
		}
		// Rows start unsent. markSent changes this when SEND_COMPLETED arrives.
		values.put("sent", 0);
		db.insertReferrer(values);
	}

	private void sendUnsent(ReferrerDatabase db, String pkgName) {
		// The row map holds column values as strings, hence the parseInt calls below. A
		// non-numeric value throws NumberFormatException out of onStartCommand.
		HashMap row = db.queryUnsentReferrerRow(pkgName);
		if (row == null || row.isEmpty()) {
			return;
		}
		ReferrerInfo info = new ReferrerInfo();
		info.setReferrer((String) row.get("referrer"));
		info.setDate((String) row.get("date"));
		info.setAppName((String) row.get("appname"));
		info.setPkgName((String) row.get("pkgname"));
		info.setVerCode(Integer.parseInt((String) row.get("vercode")));
		info.setVerName((String) row.get("vername"));
		info.setBrand((String) row.get("brand"));
		info.setManufacturer((String) row.get("manufacturer"));
		info.setModel((String) row.get("model"));
		info.setOsver((String) row.get("osver"));
		info.setOperator((String) row.get("operator"));
		info.setCountry((String) row.get("country"));
		info.setFirstInstall(Integer.parseInt((String) row.get("first_install")));
		info.setUpdateFrom(Integer.parseInt((String) row.get("update_from")));
		info.setUpdateCount(Integer.parseInt((String) row.get("update_count")));
		info.setSent(Integer.parseInt((String) row.get("sent")));
		// referer_id is optional and is left unset on the info when the row has none.
		if (row.get("referer_id") != null) {
			info.setRefererId((String) row.get("referer_id"));
		}
		new ReferrerSender(this, info).start();
	}

	/**
	 * signedData holds {"orders":[{orderId, productId, purchaseTime, purchaseState,
	 * developerPayload, purchaseToken}, ...]}; each order becomes one trn_billing row.
	 */
	private void storePurchases(ReferrerDatabase db, String signedData) {
		try {
			// Any exception, such as malformed JSON or a missing orders array, is caught below.
			// Orders inserted before the failure stay, and later ones are dropped.
			JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				PurchaseInfo purchase = new PurchaseInfo();
				purchase.setOrderId(order.optString("orderId"));
				purchase.setProductId(order.optString("productId"));
				purchase.setPurchaseTime(order.optString("purchaseTime"));
				// A missing purchaseState becomes -1 and a missing payload or token becomes null.
				// Missing ids and time become empty strings.
				purchase.setPurchaseState(order.optInt("purchaseState", -1));
				purchase.setDeveloperPayload(order.optString("developerPayload", null));
				purchase.setPurchaseToken(order.optString("purchaseToken", null));

				// toString's keys are the trn_billing columns
				ContentValues values = new ContentValues();
				// Each pair splits at its first '=', so the value keeps any later '=' characters:
				// "orderId=a=b" stores "a=b". A pair without '=' throws, and the catch below ends
				// the loop.
				for (String pair : purchase.toString().split("&")) {
					int eq = pair.indexOf('=');
					values.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
				// Billing rows start unsent, like referrer rows.
				values.put("sent", 0);
				db.insertBilling(values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
