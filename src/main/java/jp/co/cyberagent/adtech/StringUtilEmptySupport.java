package jp.co.cyberagent.adtech;

/**
 * 文字列に関するユーティリティクラスです.
 * 
 * 
 */
public class StringUtilEmptySupport {

	/**
	 * 文字列がnull、もしくは空文字の場合trueを返します。
	 * 
	 * @param str
	 *            文字列
	 * @return 文字列がnull、もしくは空文字の場合true
	 */
	public static boolean empty(final String str) {
		// Only null and zero length count as empty, so a string of spaces is not empty.
		return (str == null || str.equals(""));
	}
	
	/**
	 * バイト配列にnull、もしくは空配列の場合trueを返します。
	 * 
	 * @param bytes
	 *            バイト配列
	 * @return バイト配列にnull、もしくは空配列の場合true
	 */
	public static boolean empty(final byte[] bytes) {
		// An array whose bytes are all zero is still not empty; only its length is checked.
		return (bytes == null || bytes.length == 0);
	}
	
	/**
	 * 文字列配列がnull、もしくは空配列の場合trueを返します。
	 * @param strings 文字列配列
	 * @return 文字列配列がnull、もしくは空配列の場合true
	 */
	public static boolean empty(final String [] strings) {
		// Elements are not inspected, so an array holding only nulls, such as {null}, is not
		// empty.
		return (strings == null  || strings.length == 0);
	}
	
	/**
	 * 文字列がすべてnullか空の場合trueを返します。
	 * 
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @return 文字列がすべてnullか空ならtrue
	 */
	public static boolean emptyAND(String str1, String str2) {
		// True only when both are empty. Evaluation stops at the first argument that is not empty.
		return (StringUtil.empty(str1) && StringUtil.empty(str2));
	}
	
	/**
	 * 文字列がすべてnullか空の場合trueを返します。
	 * 
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @param str3 文字列3
	 * @return 文字列がすべてnullか空ならtrue
	 */
	public static boolean emptyAND(String str1, String str2, String str3) {
		// True only when all three are empty. Evaluation stops at the first argument that is not
		// empty.
		return (StringUtil.empty(str1) && StringUtil.empty(str2) && StringUtil.empty(str3));
	}
	
	/**
	 * 文字列がすべてnullか空の場合trueを返します。
	 * 
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @param str3 文字列3
	 * @param str4 文字列4
	 * @return 文字列がすべてnullか空ならtrue
	 */
	public static boolean emptyAND(String str1, String str2, String str3, String str4) {
		return (StringUtil.empty(str1) && StringUtil.empty(str2) && StringUtil.empty(str3)
				&& StringUtil.empty(str4));
	}
	
	/**
	 * 文字列のいずれかがnull、もしくは空の場合trueを返します。
	 * 
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @return 文字列のいずれかがnull、もしくは空ならtrue
	 */
	public static boolean emptyOR(String str1, String str2) {
		// True when at least one is empty. Evaluation stops at the first empty argument.
		return (StringUtil.empty(str1) || StringUtil.empty(str2));
	}
	
	/**
	 * 文字列のいずれかがnull、もしくは空の場合trueを返します。
	 * 
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @param str3 文字列3
	 * @return 文字列のいずれかがnull、もしくは空ならtrue
	 */
	public static boolean emptyOR(String str1, String str2, String str3) {
		return (StringUtil.empty(str1) || StringUtil.empty(str2) || StringUtil.empty(str3));
	}
	
	/**
	 * 文字列のいずれかがnull、もしくは空の場合trueを返します。
	 * 
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @param str3 文字列3
	 * @param str4 文字列4
	 * @return 文字列のいずれかがnull、もしくは空ならtrue
	 */
	public static boolean emptyOR(String str1, String str2, String str3, String str4) {
		return (StringUtil.empty(str1) || StringUtil.empty(str2) || StringUtil.empty(str3)
				|| StringUtil.empty(str4));
	}
	
	/**
	 * 文字列のいずれかがnull、文字列配列のいずれかがnull
	 * もしくは空の場合trueを返します。
	 * 
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @return 文字列または文字列配列のいずれかがnull、もしくは空ならtrue
	 */
	public static boolean emptyOR(String str1, String[] str2) {
		// Each argument is tested by the StringUtil.empty overload that matches its type.
		return  (StringUtil.empty(str1) || StringUtil.empty(str2));
	}
	
	/**
	 * 文字列のいずれかがnull、文字列配列のいずれかがnull
	 * もしくは空の場合trueを返します。
	 * 
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @return 文字列または文字列配列のいずれかがnull、もしくは空ならtrue
	 */
	public static boolean emptyOR(String[] str1, String str2) {
		return  (StringUtil.empty(str1) || StringUtil.empty(str2));
	}
	
	/**
	 * 文字列のいずれかがnull、文字列配列のいずれかがnull
	 * もしくは空の場合trueを返します。
	 * 
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @return 文字列または文字列配列のいずれかがnull、もしくは空ならtrue
	 */
	public static boolean emptyOR(String[] str1, String[] str2) {
		return  (StringUtil.empty(str1) || StringUtil.empty(str2));
	}



}
