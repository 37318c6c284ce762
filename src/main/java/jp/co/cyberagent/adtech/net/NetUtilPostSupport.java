/*
 * Sends the parameters set through setParams as a URL-encoded form body by POST and returns the
 * whole response as bytes, or logs and returns null when connecting or reading fails.
 */
package jp.co.cyberagent.adtech.net;

import java.nio.charset.StandardCharsets;

import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.adtech.Logger;

/**
 * Modulename : NetUtilPostSupport.java<br>
 * Modulefunction : POSTによる送受信を行います。<br>
 */

public class NetUtilPostSupport extends NetUtilPropertySupport
{
	/** 送信パラメータ */
	protected HashMapEX params = new HashMapEX();
	
	/** マルチパートデータのMIMEタイプ(キー:パラメータ名) */
	protected HashMapEX mimes = new HashMapEX();
	
	/**
	 * 送信パラメータを設定します。
	 * 
	 * @param params 送信パラメータ
	 */
	public void setParams(HashMapEX params)
	{
		// A null argument resets to an empty map, so post always has a map to encode and then
		// sends an empty body.
		this.params = (params == null) ? new HashMapEX() : params;
	}
	
	/**
	 * POSTで指定URLにパラメータをフォーム形式で送信します。
	 * 
	 * @param url 接続URL
	 * @return 受信結果
	 */
	public byte[] post(String url)
	{
		byte[] result = null;
		setMethod("POST");
		// E.g. {a: "x y", b: 1} becomes "a=x+y&b=1", sent as UTF-8 bytes.
		byte[] data = params.getQuery(true).getBytes(StandardCharsets.UTF_8);
		if (!connect(url, "application/x-www-form-urlencoded", data))
		{
			Logger.error(this, "post", "failed to connect.");
		}
		else if (!readAll())
		{
			Logger.error(this, "post", "failed to read.");
		}
		else
		{
			disconnect();
			result = this.result.toByteArray();
		}
		return result;
	}
}
