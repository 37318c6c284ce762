/*
 * Performs an HTTP GET. get sets the method, appends the plain parameters as a query string,
 * connects, reads the whole reply into the inherited result buffer and returns its bytes.
 * getString decodes those bytes to text. A failed connect or read logs an error and yields null.
 */
package jp.co.cyberagent.adtech.net;

import java.util.Iterator;

import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.adtech.Logger;
import jp.co.cyberagent.adtech.StringUtil;

/**
 * Modulename : NetUtilGetSupport.java<br>
 * Modulefunction : GETによる送受信を行います。<br>
 */

public class NetUtilGetSupport extends NetUtilPostSupport
{
	/**
	 * GETで指定URLにアクセスします。
	 * 
	 * @param url 接続URL
	 * @return 受信結果
	 */
	public byte[] get(String url)
	{
		byte[] result = null;
		String queryString = null;
		String getURL = null;
		// GET設定
		setMethod("GET");
		queryString = getQueryString();
		if (StringUtil.empty(queryString)) getURL = url;
		else getURL = String.format("%s?%s", url, queryString);
		
		if (!connect(getURL))
		{
			Logger.error(this, "get", "failed to connect.");
		}
		else
		{
			if (!readAll())
			{
				Logger.error(this, "get", "failed to read.");
			}
			else
			{
				disconnect();
				// The bytes come from the result buffer that readAll has just filled.
				result = this.result.toByteArray();
			}
		}
		return result;
	}
	
	/**
	 * GETクエリ文字列を生成します。
	 * 
	 * @return クエリ文字列
	 */
	protected String getQueryString()
	{
		String result = null;
		HashMapEX params = new HashMapEX();
		Iterator<?> iter = java.util.Arrays.asList(this.params.getKeys()).iterator();
		String key = null;
		while (iter.hasNext())
		{
			key = (String) iter.next();
			// マルチパートデータの場合は除外
			if (mimes.has(key)) continue;
			// HashMapEX型の場合は除外
			if (this.params.isHashMapEX(key)) continue;
			// Keys held in mimes and values that are nested HashMapEX maps were skipped above, so
			// only plain values reach the query.
			params.set(key, this.params.getString(key));
		}
		result = params.getQuery(true);
		return result;
	}
	
	/**
	 * GETで指定URLにアクセスします。
	 * 
	 * @param url 接続URL
	 * @return 受信結果(文字列)
	 */
	public String getString(String url)
	{
		String result = null;
		byte[] bytes = get(url);
		if (bytes == null)
		{
			result = null;
		}
		else
		{
			result = StringUtil.get(bytes);
		}
		return result;
	}
}
