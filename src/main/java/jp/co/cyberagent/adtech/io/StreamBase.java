/*
 * Static helpers over java.io streams. Each helper logs failures through Logger and reports them
 * by return value (false, -1, 0 or null) instead of throwing. isAvailable and isAvailableOR build
 * on available. read(InputStream) collects a stream into one byte array by looping over
 * StreamUtil.read and StreamUtil.write into a ByteArrayOutputStream.
 */
package jp.co.cyberagent.adtech.io;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import jp.co.cyberagent.adtech.Logger;

/**
 * Modulename : StreamBase.java<br>
 * Modulefunction : 入出力ストリームを提供します。<br>
 */

public class StreamBase
{
	/**
	 * 読み込み可能なバイト数を取得します。
	 * 
	 * @param in 入力ストリーム
	 */
	public static int available(InputStream in)
	{
		// The value stays 0 for a null stream, so a null stream looks the same as an empty one by
		// value alone; -1 marks a stream whose available() threw.
		int result = 0;
		if (in == null)
		{
			Logger.error(StreamBase.class, "available", "stream is null.");
		}
		else
		{
			try
			{
				result = in.available();
			}
			catch (Exception ex)
			{
				Logger.error(StreamBase.class, "available", "failed to available.");
				result = -1;
			}
		}
		return result;
	}
	
	/**
	 * 入力ストリームを閉じます。
	 * 
	 * @param in 入力ストリーム
	 */
	public static boolean close(InputStream in)
	{
		boolean result = false;
		if (in == null)
		{
			Logger.error(StreamBase.class, "close", "stream is null.");
		}
		else
		{
			try
			{
				in.close();
				result = true;
			}
			catch (Exception ex)
			{
				Logger.error(StreamBase.class, "close", "failed to close.");
			}
		}
		return result;
	}
	
	/**
	 * 出力ストリームを閉じます。
	 * 
	 * @param out 出力ストリーム
	 */
	public static boolean close(OutputStream out)
	{
		boolean result = false;
		if (out == null)
		{
			Logger.error(StreamBase.class, "close", "stream is null.");
		}
		else
		{
			try
			{
				out.close();
				result = true;
			}
			catch (Exception ex)
			{
				Logger.error(StreamBase.class, "close", "failed to close.");
			}
		}
		return result;
	}
	
	/**
	 * 出力ストリームをflushします。
	 * 
	 * @param out 出力ストリーム
	 */
	public static boolean flush(OutputStream out)
	{
		boolean result = false;
		if (out == null)
		{
			Logger.error(StreamBase.class, "flush", "stream is null.");
		}
		else
		{
			try
			{
				out.flush();
				result = true;
			}
			catch (Exception ex)
			{
				Logger.error(StreamBase.class, "flush", "failed to flush.");
			}
		}
		return result;
	}
	
	/**
	 * 入力ストリームはavailableな状態ですか？
	 * 
	 * @param in 入力ストリーム
	 */
	public static boolean isAvailable(InputStream in)
	{
		boolean result = false;
		if (in == null)
		{
			Logger.error(StreamBase.class, "isAvailable", "stream is null.");
		}
		else
		{
			// Only a strictly positive count means available, so both 0 and the -1 error value
			// give false.
			if (available(in) > 0)
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 入力ストリームのいずれかはavailableな状態ですか？
	 * 
	 * @param in1 入力ストリーム
	 * @param in2 入力ストリーム
	 */
	public static boolean isAvailableOR(InputStream in1, InputStream in2)
	{
		// The || short-circuits, so in2 is not queried when in1 already has bytes; a null argument
		// just logs an error and counts as not available.
		boolean result =  (isAvailable(in1) || isAvailable(in2));
		return result;
	}
	
	/**
	 * ストリームから読み込みをします。
	 * 
	 * @param in 入力ストリーム
	 * @param bytes 格納バイト配列
	 */
	public static int read(InputStream in, byte[] bytes)
	{
		int result = -1;
		if (in == null)
		{
			Logger.error(StreamBase.class, "read", "stream is null.");
		}
		else
		{
			try
			{
				// Gives the count read, or -1 at end of stream as InputStream.read does; a null
				// bytes array throws, lands in the generic catch and leaves -1.
				result = in.read(bytes);
			}
			catch (SocketTimeoutException ex)
			{
				// A socket read timeout is reported as 0 bytes rather than as an error, which
				// keeps it apart from end of stream (-1).
				result = 0;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Logger.error(StreamBase.class, "read", "read failed.");
			}
		}
		return result;
	}
	
	/**
	 * ストリームのバイト列を全て読み込みします。
	 * 
	 * @param in 入力ストリーム
	 */
	public static byte[] read(InputStream in)
	{
		byte[] result = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each pass reads up to 65535 bytes into this array before they are appended to out.
		byte[] bytes = new byte[65535];
		int length = 0;
		for(;;)
		{
			length = StreamUtil.read(in, bytes);
			// A negative length ends the loop: with nothing collected the method returns null,
			// otherwise the bytes gathered so far are returned.
			if (length < 0)
			{
				if (out.size() == 0)
				{
					StreamBase.close(out);
					return result;
				}
				break;
			}
			else if (length == 0)
			{
				// A zero-length read also stops and returns what was collected; if the very first
				// read gives 0, the result is an empty array rather than null.
				break;
			}
			else
			{
				// If an append fails, the partial data is discarded and null is returned.
				if(StreamUtil.write(out, bytes, 0, length)) continue;
				StreamBase.close(out);
				return result;
			}
		}
		result = out.toByteArray();
		StreamBase.close(out);
		return result;
	}
	
	/**
	 * 出力ストリームにバイト列を書き込みます。
	 * 
	 * @param out 出力ストリーム
	 * @param bytes 書き込みバイト配列
	 */
	public static boolean write(OutputStream out, byte[] bytes)
	{
		boolean result = false;
		if (out == null)
		{
			Logger.error(StreamBase.class, "write", "stream is null.");
		}
		else
		{
			try
			{
				out.write(bytes);
				result = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Logger.error(StreamBase.class, "write", "failed to write.");
			}
		}
		return result;
	}
	
	/**
	 * 出力ストリームにバイト列を書き込みます。
	 * 
	 * @param out 出力ストリーム
	 * @param bytes 書き込みバイト配列
	 * @param offset 開始位置
	 * @param length 書き込み長
	 */
	public static boolean write(OutputStream out, byte[] bytes, int offset, int length)
	{
		boolean result = false;
		if (out == null)
		{
			Logger.error(StreamBase.class, "write", "stream is null.");
		}
		else
		{
			try
			{
				out.write(bytes, offset, length);
				result = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Logger.error(StreamBase.class, "write", "failed to write.");
			}
		}
		return result;
	}
	
}
