package jp.co.cyberagent.adtech.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import jp.co.cyberagent.adtech.Logger;
import jp.co.cyberagent.adtech.io.StreamUtil;

/**
 * Modulename : HTTPUtil.java<br>
 * Modulefunction : HTTPの接続と読み込みを行います。<br>
 */

public class HTTPUtil
{
	/** 読み込みバッファ */
	protected byte[] buffer = new byte[8192];
	
	/** コネクション(default:null) */
	protected HttpURLConnection urlconn = null;
	
	/** 入力ストリーム(default:null) */
	protected InputStream in = null;
	
	/** リクエストメソッド(default:GET) */
	protected String method = "GET";
	
	/**
	 * リクエストメソッドを設定します。
	 * 
	 * @param method リクエストメソッド
	 */
	public void setMethod(String method)
	{
		this.method = method;
	}
	
	/**
	 * 指定URLに接続します。
	 * 
	 * @param url 接続URL
	 * @return 実行結果
	 */
	public boolean connect(String url)
	{
		return connect(url, null, null);
	}
	
	/**
	 * 指定URLに接続し、データを送信します。
	 * 
	 * @param url 接続URL
	 * @param contentType 送信データの種類
	 * @param data 送信データ(nullの場合は送信しない)
	 * @return 実行結果
	 */
	protected boolean connect(String url, String contentType, byte[] data)
	{
		urlconn = URLUtil.openConnection(url);
		if (urlconn == null)
		{
			Logger.error(this, "connect", "failed to open '%s'.", url);
			return false;
		}
		HttpURLConnectionUtil.setRequestMethod(urlconn, method);
		if (data != null)
		{
			urlconn.setDoOutput(true);
			urlconn.setRequestProperty("Content-Type", contentType);
		}
		if (!HttpURLConnectionUtil.connect(urlconn))
		{
			Logger.error(this, "connect", "failed to connect '%s'.", url);
			disconnect();
			return false;
		}
		if (data != null)
		{
			OutputStream out = HttpURLConnectionUtil.getOutputStream(urlconn);
			boolean written = StreamUtil.write(out, data);
			StreamUtil.close(out);
			if (!written)
			{
				disconnect();
				return false;
			}
		}
		in = HttpURLConnectionUtil.getInputOrErrorStream(urlconn);
		if (in == null)
		{
			Logger.error(this, "connect", "no response from '%s'.", url);
			disconnect();
			return false;
		}
		return true;
	}
	
	/**
	 * 受信データをbufferへ読み込みます。
	 * 
	 * @return 読み込んだバイト数。終端の場合は-1
	 */
	protected int read()
	{
		int length = StreamUtil.read(in, buffer);
		// StreamBase.read gives 0 only for a read timeout, which ends the response like its end.
		return length == 0 ? -1 : length;
	}
	
	/**
	 * 接続を切断します。
	 * 
	 * @return 実行結果
	 */
	public boolean disconnect()
	{
		if (in != null) StreamUtil.close(in);
		boolean result = HttpURLConnectionUtil.disconnect(urlconn);
		in = null;
		urlconn = null;
		return result;
	}
}
