/*
 * Stores values in a private SharedPreferences file named NAME, reached through the application
 * context held by Resource, so initialize (or Resource.initialize) must run first. Until then
 * every reader returns its default and every setter logs and returns false. Each setter commits
 * synchronously and reports the commit's result; a HashMapEX is kept as its JSON text and rebuilt
 * on read.
 */
package jp.co.cyberagent.adtech;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Modulename : PreferenceUtil.java<br>
 * Modulefunction : 設定値をSharedPreferencesに保存します。HashMapEXはJSON文字列で保存します。<br>
 */

public class PreferenceUtil
{
	/** SharedPreferencesのファイル名 */
	public static final String NAME = "jp.co.cyberagent.adtech";
	
	/**
	 * コンテキストを設定します。Resourceのコンテキストを共有します。
	 * 
	 * @param context コンテキスト
	 * @return 設定結果
	 */
	public static boolean initialize(Context context)
	{
		return Resource.initialize(context);
	}
	
	/**
	 * SharedPreferencesを取得します。コンテキストがない場合はnullです。
	 */
	protected static SharedPreferences getPreferences()
	{
		SharedPreferences result = null;
		if (!Resource.hasContext())
		{
			Logger.error(PreferenceUtil.class, "getPreferences", "context is null.");
		}
		else
		{
			// Looked up on each call rather than cached, so it follows whatever context Resource
			// holds at that moment.
			result = Resource.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
		}
		return result;
	}
	
	/**
	 * 設定値の編集を開始します。コンテキストがない場合はnullです。
	 */
	protected static SharedPreferences.Editor edit()
	{
		SharedPreferences preferences = getPreferences();
		return preferences == null ? null : preferences.edit();
	}
	
	public static boolean has(String name)
	{
		SharedPreferences preferences = getPreferences();
		return preferences != null && preferences.contains(name);
	}
	
	public static boolean set(String name, float value)
	{
		SharedPreferences.Editor editor = edit();
		// With no context the editor is null, and the && returns false without calling put.
		return editor != null && editor.putFloat(name, value).commit();
	}
	
	public static boolean set(String name, int value)
	{
		SharedPreferences.Editor editor = edit();
		return editor != null && editor.putInt(name, value).commit();
	}
	
	public static boolean set(String name, long value)
	{
		SharedPreferences.Editor editor = edit();
		return editor != null && editor.putLong(name, value).commit();
	}
	
	public static boolean set(String name, boolean value)
	{
		SharedPreferences.Editor editor = edit();
		return editor != null && editor.putBoolean(name, value).commit();
	}
	
	public static boolean set(String name, String value)
	{
		SharedPreferences.Editor editor = edit();
		return editor != null && editor.putString(name, value).commit();
	}
	
	public static boolean set(String name, HashMapEX value)
	{
		// A null map stores a null string, which SharedPreferences treats as removing the key.
		return set(name, value == null ? null : value.toString());
	}
	
	public static long getLong(String name)
	{
		return getLong(name, 0L);
	}
	
	public static long getLong(String name, long defaultValue)
	{
		SharedPreferences preferences = getPreferences();
		return preferences == null ? defaultValue : preferences.getLong(name, defaultValue);
	}
	
	/**
	 * HashMapEXを取得します。値がない場合は空のHashMapEXです。
	 */
	public static HashMapEX getHashMapEX(String name)
	{
		SharedPreferences preferences = getPreferences();
		// A missing key or missing context passes null, which the HashMapEX constructor turns into
		// an empty map; stored text that is not valid JSON also gives an empty map.
		return new HashMapEX(preferences == null ? null : preferences.getString(name, null));
	}
}
