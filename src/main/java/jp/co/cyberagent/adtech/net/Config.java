package jp.co.cyberagent.adtech.net;

import jp.co.cyberagent.adtech.PreferenceUtil;

/**
 * Modulename : Config.java<br>
 * Modulefunction : 設定管理を行います。<br>
 */

public class Config extends PreferenceUtil
{
	/**
	 * 定義されていない値のみデフォルト値を設定します。(float)
	 * 
	 * @param name 設定変数
	 * @param value デフォルト値
	 * @return 設定結果
	 */
	public static boolean setDefault(String name, float value)
	{
		boolean result = false;
		// An existing value counts as success and is left untouched, so repeated calls never
		// overwrite a saved setting.
		if (has(name))
		{
			result = true;
		}
		else
		{
			result = set(name, value);
		}
		return result;
	}
	
	/**
	 * 定義されていない値のみデフォルト値を設定します。(int)
	 * 
	 * @param name 設定変数
	 * @param value デフォルト値
	 * @return 設定結果
	 */
	public static boolean setDefault(String name, int value)
	{
		boolean result = false;
		// Same rule as the float overload.
		if (has(name))
		{
			result = true;
		}
		else
		{
			result = set(name, value);
		}
		return result;
	}
	
	/**
	 * 定義されていない値のみデフォルト値を設定します。(String)
	 * 
	 * @param name 設定変数
	 * @param value デフォルト値
	 * @return 設定結果
	 */
	public static boolean setDefault(String name, String value)
	{
		boolean result = false;
		// Same rule as the float overload.
		if (has(name))
		{
			result = true;
		}
		else
		{
			result = set(name, value);
		}
		return result;
	}
	
	/**
	 * 定義されていない値のみデフォルト値を設定します。(boolean)
	 * 
	 * @param name 設定変数
	 * @param value デフォルト値
	 * @return 設定結果
	 */
	public static boolean setDefault(String name, boolean value)
	{
		boolean result = false;
		// Same rule as the float overload.
		if (has(name))
		{
			result = true;
		}
		else
		{
			result = set(name, value);
		}
		return result;
	}
}
