package jp.co.cyberagent.adtech.net;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Modulename : URLUtil.java<br>
 * Modulefunction : URLクラスを提供します。<br>
 */

public class URLUtil
{
	/**
	 * URLオブジェクトを生成して取得します。
	 * 
	 * @return URLオブジェクト
	 */
	public static URL get(String url)
	{
		URL result = null;
		try
		{
			// A malformed or null string yields null instead of an exception.
			result = new URL(url);
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
	
	/**
	 * コネクションを取得します。(HttpURLConnection)
	 * 
	 * @param url 接続URL
	 * @return コネクション
	 */
	public static HttpURLConnection openConnection(String url)
	{
		HttpURLConnection result = null;
		URL urlobj = get(url);
		
		// A null URL from get is passed on, and the overload then returns null.
		result = openConnection(urlobj);
		return result;
	}
	
	/**
	 * コネクションを取得します。(HttpURLConnection)
	 * 
	 * @param url 接続URL
	 * @return コネクション
	 */
	public static HttpURLConnection openConnection(URL url)
	{
		HttpURLConnection result = null;
		try
		{
			// A non-HTTP scheme fails the cast and yields null; opening the connection does not
			// connect it.
			result = (HttpURLConnection) url.openConnection();
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
}
