/*
 * Holds the body read from a connection: readAll fills the result buffer, and getResult hands out
 * a copy of its bytes.
 */
package jp.co.cyberagent.adtech.net;

import java.io.ByteArrayOutputStream;

import jp.co.cyberagent.adtech.Logger;

/**
 * Modulename : NetUtilPropertySupport.java<br>
 * Modulefunction : プロパティ設定を行います。<br>
 */

public class NetUtilPropertySupport extends HTTPUtil
{
	/** 結果(default:null) */
	protected ByteArrayOutputStream result = null;
	
	/**
	 * 実行結果を取得します。
	 * 
	 * @return 実行結果
	 */
	public byte[] getResult()
	{
		byte[] result = null;
		// result is null until readAll has run at least once.
		if (this.result == null)
		{
			Logger.error(this, "getResult", "result is null.");
		}
		else
		{
			result = this.result.toByteArray();
		}
		return result;
	}
	
	/**
	 * 読み込みをすべて実行し、結果を保持します。
	 * 
	 * @return 実行結果
	 */
	protected boolean readAll()
	{
		// Each call starts a fresh buffer and drops any earlier result.
		result = new ByteArrayOutputStream();
		int length = 0;
		while(true)
		{
			// データを読み込む
			length = read();
			// Only a negative length stops the loop; each other count is appended from buffer.
			if (length < 0)
			{
				break;
			}
			// 結果へセット
			result.write(buffer, 0, length);
		}
		return true;
	}
}
