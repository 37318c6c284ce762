package jp.co.cyberagent.adtech;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 文字列に関するユーティリティクラスです.
 */
public class StringUtil extends StringUtilEqualsSupport {

	/**
	 * バイト配列をUTF-8の文字列にします。
	 * 
	 * @param bytes バイト配列
	 * @return 文字列。nullの場合null
	 */
	public static String get(final byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * 正規表現で文字列を分割します。末尾の空要素は含みません。
	 * 
	 * @param pattern 正規表現
	 * @param str 文字列
	 * @return 分割結果。nullの場合null
	 */
	public static String[] preg_split(final String pattern, final String str) {
		return str == null ? null : str.split(pattern);
	}

	/**
	 * 文字列をUTF-8でURLエンコードします。
	 * 
	 * @param str 文字列
	 * @return エンコード結果。nullの場合null
	 */
	public static String urlencode(final String str) {
		return str == null ? null : URLEncoder.encode(str, StandardCharsets.UTF_8);
	}

	/**
	 * 文字列をUTF-8でURLデコードします。
	 * 
	 * @param str 文字列
	 * @return デコード結果。nullまたは不正な文字列の場合null
	 */
	public static String urldecode(final String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			Logger.error(StringUtil.class, "urldecode", "failed to decode '%s'.", str);
			return null;
		}
	}
}
