package jp.co.cyberagent.adtech;

/**
 * 文字列に関するユーティリティクラスです.
 * 
 * 
 */
public class StringUtilEqualsSupport extends StringUtilEmptySupport {

	/**
	 * 文字列同士が等しいかを返します。
	 * 
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @return 文字列同士が等しければtrue
	 */
	public static boolean equals(final String str1, final String str2) {
		// Null never equals anything, not even null, so equals(null, null) is false.
		return (str1 != null && str2 != null && str1.equals(str2));
	}
	
	/**
	 * 文字列とバイト配列が等しいかを返します。
	 * 
	 * @param str 文字列
	 * @param bytes 文字列のバイト配列
	 * @return 文字列とバイト配列の内容が等しければtrue
	 */
	public static boolean equals(final String str, final byte[] bytes) {
		// The bytes are converted by StringUtil.get first. If that gives null, the result is
		// false.
		return equals(str, StringUtil.get(bytes));
	}
	
	/**
	 * 文字列とバイト配列が等しいかを返します。
	 * 
	 * @param bytes 文字列のバイト配列
	 * @param str 文字列
	 * @return 文字列とバイト配列の内容が等しければtrue
	 */
	public static boolean equals(final byte[] bytes, final String str) {
		return equals(StringUtil.get(bytes), str);
	}

}
