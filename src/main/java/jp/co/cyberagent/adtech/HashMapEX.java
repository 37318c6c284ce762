/*
 * An insertion-ordered map from string keys to values, filled from JSON text. Nested objects and
 * arrays both become HashMapEX, arrays keyed "0", "1" and so on, and JSON null becomes Java null.
 * Typed getters fall back to null, 0 or an empty map instead of throwing. toString and getQuery
 * turn the map back into JSON or a query string, which lets PreferenceUtil store it as text and
 * read it back.
 */
package jp.co.cyberagent.adtech;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 文字列キーの連想配列です。JSONオブジェクトから生成でき、入れ子のオブジェクトと配列はHashMapEXになります。
 */
public class HashMapEX extends LinkedHashMap<String, Object> {

	public HashMapEX() {
		super();
	}

	/**
	 * JSON文字列から生成します。不正なJSONの場合は空になります。
	 * 
	 * @param json JSON文字列
	 */
	public HashMapEX(final String json) {
		super();
		if (StringUtil.empty(json)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				set(key, fromJSON(object.get(key)));
			}
		} catch (Exception e) {
			// A failure partway through leaves the keys set so far, so the map is emptied to make
			// the result all or nothing.
			clear();
			Logger.error(HashMapEX.class, "HashMapEX", "failed to parse json.");
		}
	}

	/**
	 * JSONの値を変換します。配列は "0","1",… をキーとするHashMapEXになります。
	 */
	protected static Object fromJSON(final Object value) throws Exception {
		if (value instanceof JSONObject) {
			// Goes through the string form so the nested object is parsed by this same
			// constructor, recursively.
			return new HashMapEX(value.toString());
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			HashMapEX result = new HashMapEX();
			for (int i = 0; i < array.length(); i++) {
				// The int overload of set stores index 2 under the key "2", so a three-element
				// array becomes keys "0", "1", "2" in order.
				result.set(i, fromJSON(array.get(i)));
			}
			return result;
		}
		return value == JSONObject.NULL ? null : value;
	}

	public static boolean empty(final HashMapEX[] a) {
		return a == null || a.length == 0;
	}

	public boolean empty() {
		return isEmpty();
	}

	public boolean has(final String key) {
		return containsKey(key);
	}

	public void set(final String key, final Object value) {
		put(key, value);
	}

	public void set(final int key, final Object value) {
		put(String.valueOf(key), value);
	}

	public String[] getKeys() {
		return keySet().toArray(new String[0]);
	}

	/**
	 * 値を文字列で取得します。値がない場合はnullです。
	 */
	public String getString(final String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * 値を整数で取得します。値がないか数値でない場合は0です。
	 */
	public int getInteger(final String key) {
		Object value = get(key);
		// A JSON number such as 3.7 is truncated to 3; a string "42" parses to 42, while a missing
		// key makes getString return null, parseInt throw and the result 0.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(getString(key));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 入れ子のHashMapEXを取得します。値がないかHashMapEXでない場合は空のHashMapEXです。
	 */
	public HashMapEX getHashMapEX(final String key) {
		Object value = get(key);
		return value instanceof HashMapEX ? (HashMapEX) value : new HashMapEX();
	}

	public boolean isHashMapEX(final String key) {
		return get(key) instanceof HashMapEX;
	}

	/**
	 * "key=value&amp;…" のクエリ文字列を生成します。
	 * 
	 * @param urlencode キーと値をURLエンコードする場合true
	 * @return クエリ文字列
	 */
	public String getQuery(final boolean urlencode) {
		StringBuilder query = new StringBuilder();
		for (String key : getKeys()) {
			String value = getString(key);
			// A null value is written as an empty value, e.g. {a: null} gives "a=".
			if (value == null) value = "";
			if (query.length() > 0) query.append('&');
			query.append(urlencode ? StringUtil.urlencode(key) : key).append('=')
					.append(urlencode ? StringUtil.urlencode(value) : value);
		}
		return query.toString();
	}

	/**
	 * JSON文字列を返します。
	 */
	@Override
	public String toString() {
		return new JSONObject(this).toString();
	}
}
