/*
 * Runs on its own thread to record an app start or to deliver one referrer record, and reports the
 * outcome by starting ReferrerService with an action intent. Without a ReferrerInfo, run reads the
 * app's own package details and sends APP_BOOTED with them and the current time as the install
 * date. With an unsent, non-default ReferrerInfo, run posts its toString as a form body to
 * serverUrl and sends SEND_COMPLETED only for a 200 reply whose body is exactly correct!. Every
 * other outcome on that path sends SEND_FAILED, and an unexpected error sends NONE.
 */
package com.valdadex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * リファラー送信　処理を司るクラス
 */
public class ReferrerSender extends Thread {
	
	static String TAG = ReferrerSender.class.getCanonicalName();
	
	/**
	 * Every referrer POST goes to this address; the field is static and not final, so all
	 * instances share its current value.
	 */
	static String serverUrl = "https://collector.example/";
	
	/**
	 * These action strings tell ReferrerService which result is being reported, and they are set
	 * on the intents built in run and notifyFailed.
	 */
	private final String sendCompletedAction = "com.valdadex.action.SEND_COMPLETED";
	private final String sendFailedAction = "com.valdadex.action.SEND_FAILED";
	private final String appBootedAction = "com.valdadex.action.APP_BOOTED";
	private final String noneAction = "com.valdadex.action.NONE";
	
	private Context context = null;
	
	private ReferrerInfo referrerInfo = null;
	
	/**
	 * A null referrerInfo leaves the field null, which sends run down the app-start path.
	 */
	public ReferrerSender(Context context, ReferrerInfo referrerInfo) {
		
		//コンテキスト設定
		initContext(context);
		
		//ReferrerInfo設定
		if (referrerInfo != null && this.referrerInfo == null) {
			this.referrerInfo = referrerInfo;
		}
		
	}
	
	/**
	 * An instance made here always takes the app-start path in run.
	 */
	public ReferrerSender(Context context) {
		
		//コンテキスト設定
		initContext(context);
		
		//ReferrerInfo初期化
		this.referrerInfo = null;
		
	}
	
	/**
	 * コンテキスト設定
	 * @param context
	 */
	private void initContext(Context context) {
		// Keeps only the first non-null context; a null argument is ignored.
		if (context != null && this.context == null) {
			this.context = context;
		}
	}
	
	/**
	 * リファラー送信済みかどうかを調べる
	 */
	private boolean isAlreadySent() {
		
		//リファラー送信済み フラグ
		boolean alreadySent = false;
		
		// A missing ReferrerInfo counts as not sent, and isSent is true only when sent equals 1.
		if (this.referrerInfo != null) {
			
			//リファラー送信済み済みかどうかを調べる
			try {
				alreadySent = this.referrerInfo.isSent();
			} catch (Exception e) {
				alreadySent = false;
			}
			
		}
		
		return alreadySent;
		
	}
	
	/**
	 * リファラー送信失敗時の処理
	 */
	private void notifyFailed() {
		//リファラー送信失敗しているので再送が必要
		Intent notifyIntent = new Intent(this.context, ReferrerService.class);
		notifyIntent.setAction(this.sendFailedAction);
		// pkgName and the install date identify the record to retry; run calls this method only
		// where referrerInfo is set.
		notifyIntent.putExtra("pkgName", this.referrerInfo.getPkgName());
		notifyIntent.putExtra("installDate", this.referrerInfo.getDate());
		this.context.startService(notifyIntent);
	}
	
	/**
	 * リファラー送信 処理を行います
	 */
	@Override
	public void run() {
			
		//スレッド初期化
		Looper.prepare();
		
		// Looper.prepare above throws if the thread already has a Looper, so run needs a fresh
		// thread such as the one start() provides.
		try {
				
			String requestBody = "";
			
			//リファラー情報取得
			if (this.referrerInfo == null) {
				
				//未送信記録の生成
				//==================================================
				
				//パッケージマネージャー取得
				PackageManager packageManager = this.context.getPackageManager();
				
				//パッケージ情報取得
				PackageInfo packageInfo = null;
				
				// A NameNotFoundException is swallowed, so in that case no intent is sent at all.
				try {
					//アンドロイドアプリケーション ルート取得
					packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
					
					//アプリケーション情報 取得
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);
					
					//パッケージ情報 取得
					String pkgName = packageInfo.packageName;
					String appName = (String) packageManager.getApplicationLabel(applicationInfo);
					int verCode = packageInfo.versionCode;
					String verName = packageInfo.versionName;
					
					//未送信記録の生成
					Intent notifyIntent = new Intent(this.context, ReferrerService.class);
					notifyIntent.setAction(this.appBootedAction);
					notifyIntent.putExtra("pkgName", pkgName);
					notifyIntent.putExtra("appName", appName);
					notifyIntent.putExtra("verCode", verCode);
					notifyIntent.putExtra("verName", verName);
					// The current time, formatted by toGMTString, is sent as installDate, and the
					// referrer extra is null.
					notifyIntent.putExtra("installDate", new Date().toGMTString());
					notifyIntent.putExtra("referrer", (String) null);
					this.context.startService(notifyIntent);
					
				} catch (PackageManager.NameNotFoundException e) {}
				//==================================================
				
			} else {
				
				//リファラー未送信かどうかを調べる
				boolean notSent = (this.isAlreadySent() == false);
					
				//リファラー情報が初期状態かどうかを調べる
				if (this.referrerInfo != null) {
					// isDefault is true only while every field still holds its initial value, so
					// an untouched record is never posted.
					notSent = (notSent && (this.referrerInfo.isDefault() == false));
				} else {
					notSent = false;
				}
					
				//未送信のリファラーがある場合は送信
				if (notSent) {
						
					//送信先のサーバーを指定
					String targetUrl = serverUrl;
						
					//POSTフィールド データの指定(リファラー情報)
					if (this.referrerInfo != null)  {
						requestBody = this.referrerInfo.toString();
					}
						
					//======================================================
					//リファラー 送信
					//======================================================
					
					try {
						
						//処理が失敗した場合はこのフラグがfalseとなる
						boolean isCorrectReferrer = true;
							
						//POST URL指定
						HttpPost httpPost = new HttpPost(targetUrl);
						
						DefaultHttpClient httpClient = new DefaultHttpClient();
							
						//タイムアウト設定
						HttpParams httpRequestParams = httpClient.getParams();
						// Both connecting and waiting for data time out after 10000 ms, and either
						// timeout throws into the catch that calls notifyFailed.
						HttpConnectionParams.setConnectionTimeout(httpRequestParams, 10000);  // 通信のタイムアウト
						HttpConnectionParams.setSoTimeout(httpRequestParams, 10000); // データ取得のタイムアウト
						httpClient.setParams(httpRequestParams);
							
						//POST実行
						StringEntity httpEntity = new StringEntity(requestBody, "UTF-8");
						// The body is sent whole with a fixed length, as form-encoded UTF-8 text.
						httpEntity.setChunked(false);
						httpEntity.setContentType("application/x-www-form-urlencoded");
						httpPost.setEntity(httpEntity);
							
						//実行後の処理(HTTPレスポンス処理)				
						HttpResponse httpResponse = httpClient.execute(httpPost);
						int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
						// The reply body is read in full before the check, so a 200 status with an
						// empty or different body still counts as a failure.
						String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						
						//サーバーレスポンス内容が期待値と同じかどうかを調べる
						isCorrectReferrer = (httpStatusCode == HttpStatus.SC_OK) && responseBody.equals("correct!");
						
						//正常なレスポンスならば
						if ((httpStatusCode == HttpStatus.SC_OK) && isCorrectReferrer) {
							//リファラー送信済みにする
							Intent notifyIntent = new Intent(this.context, ReferrerService.class);
							notifyIntent.setAction(this.sendCompletedAction);
							// The same pkgName and date pair that notifyFailed uses identifies the
							// record on success.
							notifyIntent.putExtra("pkgName", this.referrerInfo.getPkgName());
							notifyIntent.putExtra("installDate", this.referrerInfo.getDate());
							this.context.startService(notifyIntent);
						} else {
							// A wrong answer goes to the catch just below, as an exception from
							// execute or from reading the body does, which reports the failure.
							throw new Exception("sending referrer is faild.");
						}//if
						
					} catch (Exception e) {
						//リファラー送信失敗時の処理
						notifyFailed();
					}
						
					//======================================================
					
					
				} else {
					//リファラー送信失敗しているので再送が必要
					notifyFailed();
				}
				
			}
				
		} catch (Exception e) {
			// Logging and the NONE intent are guarded by their own try, so a failure here ends the
			// thread quietly.
			try {
				Log.e("ERROR", e.toString());
				
				Intent noneIntent = new Intent(this.context, ReferrerService.class);
				noneIntent.setAction(this.noneAction);
				this.context.startService(noneIntent);
			} catch (Exception ex) {
				//送信に際して何らかの問題があった
			}
		}
		
		//スレッド後処理
		Looper.myLooper().quit();
	}//run

}
