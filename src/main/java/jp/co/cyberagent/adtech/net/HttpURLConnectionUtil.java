/*
 * Wrappers over HttpURLConnection calls that catch every Exception and signal failure by return
 * value: false for actions and checks, null for streams and 0 for the response code. A null
 * connection therefore gives the same failure value as a failing call. getInputOrErrorStream and
 * hasInputOrErrorStream try the input stream first and fall back to the error stream.
 */
package jp.co.cyberagent.adtech.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Modulename : HttpURLConnectionUtil.java<br>
 * Modulefunction : HttpURLConnectionを提供します。<br>
 */

public class HttpURLConnectionUtil
{
	/**
	 * コネクションを接続します。
	 * 
	 * @return 実行結果
	 */
	public static boolean connect(HttpURLConnection urlconn)
	{
		boolean result = false;
		try
		{
			urlconn.connect();
			result = true;
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
	
	/**
	 * コネクションを切断します。
	 * 
	 * @return 実行結果
	 */
	public static boolean disconnect(HttpURLConnection urlconn)
	{
		boolean result = false;
		try
		{
			urlconn.disconnect();
			result = true;
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
	
	/**
	 * エラーストリームを取得します。
	 * 
	 * @param urlconn コネクション
	 */
	public static InputStream getErrorStream(HttpURLConnection urlconn)
	{
		InputStream result = null;
		try
		{
			// HttpURLConnection returns a non-null error stream only when the server answered with
			// an error and sent a body; otherwise null comes back.
			result = urlconn.getErrorStream();
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
	
	/**
	 * 入力ストリームまたはエラーストリームを取得します。
	 * 
	 * @param urlconn コネクション
	 */
	public static InputStream getInputOrErrorStream(HttpURLConnection urlconn)
	{
		InputStream result = null;
		// hasInputStream calls getInputStream, which throws for an error status such as 404, so
		// that case falls through to the error stream.
		if (hasInputStream(urlconn))
		{
			result = HttpURLConnectionUtil.getInputStream(urlconn);
		}
		else
		{
			result = HttpURLConnectionUtil.getErrorStream(urlconn);
		}
		return result;
	}
	
	/**
	 * 入力ストリームを取得します。
	 * 
	 * @param urlconn コネクション
	 */
	public static InputStream getInputStream(HttpURLConnection urlconn)
	{
		InputStream result = null;
		try
		{
			// HttpURLConnection.getInputStream connects if needed and throws on an HTTP error
			// status, which ends here as a null result.
			result = urlconn.getInputStream();
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
	
	/**
	 * 出力ストリームを取得します。
	 * 
	 * @param urlconn コネクション
	 */
	public static OutputStream getOutputStream(HttpURLConnection urlconn)
	{
		OutputStream result = null;
		try
		{
			result = urlconn.getOutputStream();
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
	
	/**
	 * レスポンスコードを取得します。
	 * 
	 * @param urlconn コネクション
	 */
	public static int getResponseCode(HttpURLConnection urlconn)
	{
		// 0 marks a call that threw; HttpURLConnection itself returns -1 when the reply is not
		// valid HTTP, so neither value is a real status code.
		int result = 0;
		try
		{
			result = urlconn.getResponseCode();
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
	
	/**
	 * エラーストリームが取得可能か判定します。
	 * 
	 * @param urlconn コネクション
	 */
	public static boolean hasErrorStream(HttpURLConnection urlconn)
	{
		boolean result = false;
		try
		{
			if (urlconn.getErrorStream() != null)
			{
				result = true;
			}
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
	
	/**
	 * InputStreamまたはErrorStreamが取得可能か判定します。
	 * 
	 * @param urlconn コネクション
	 */
	public static boolean hasInputOrErrorStream(HttpURLConnection urlconn)
	{
		boolean result = false;
		if (hasInputStream(urlconn))
		{
			result = true;
		}
		else
		{
			result = hasErrorStream(urlconn);
		}
		return result;
	}
	
	/**
	 * 入力ストリームが取得可能か判定します。
	 * 
	 * @param urlconn コネクション
	 */
	public static boolean hasInputStream(HttpURLConnection urlconn)
	{
		boolean result = false;
		try
		{
			if (urlconn.getInputStream() != null)
			{
				result = true;
			}
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
	
	/**
	 * リクエストメソッドを設定します。
	 * 
	 * @param urlconn コネクション
	 * @param method リクエストメソッド
	 * @return 実行結果
	 */
	public static boolean setRequestMethod(HttpURLConnection urlconn, String method)
	{
		boolean result = false;
		try
		{
			// HttpURLConnection throws ProtocolException for a method it does not support or once
			// the connection is made, and that gives false here.
			urlconn.setRequestMethod(method);
			result = true;
		}
		catch (Exception ex)
		{
			// none
		}
		return result;
	}
}
