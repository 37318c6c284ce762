/*
 * Byte buffer extending ByteArrayOutputStream. It adds a string write, and whole-array writes are
 * capped at overflow bytes: when size() plus the array length would exceed the cap, the array is
 * dropped and a trace is logged.
 */
package jp.co.cyberagent.adtech.io;

import java.io.ByteArrayOutputStream;

import jp.co.cyberagent.adtech.Logger;

/**
 * Modulename : ByteArrayOutputStreamEX.java<br>
 * Modulefunction : ByteArrayOutputStreamクラスの拡張クラスです。<br>
 */

public class ByteArrayOutputStreamEX extends ByteArrayOutputStream
{
	/** バッファオーバーフロー量(default:1000000byte) */
	protected int overflow = 1000000;
	
	/**
	 * 文字列書き込み
	 * 
	 * @param str 書き込み文字列
	 */
	public void write(String str)
	{
		if (str != null)
		{
			// String.getBytes uses the platform default charset, and a null string is ignored.
			super.write(str.getBytes(), 0, str.getBytes().length);
		}
	}
	
	/**
	 * バイト列を書き込み
	 * 
	 * @param buf 書き込むバイト列
	 */
	@Override
	public void write(byte buf[])
	{
		if (buf != null)
		{
			// バッファオーバーフローチェック
			if (size()+buf.length > overflow)
			{
				Logger.trace(this, "write", "buffer is overflow.");
			}
			else
			{
				try
				{
					super.write(buf);
				}
				catch (Exception ex)
				{
					// none
				}
			}
		}
	}
}
