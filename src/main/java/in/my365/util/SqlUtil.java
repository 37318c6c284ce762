package in.my365.util;

/**
 * SQL text helpers.
 */
public final class SqlUtil {

	/** "?, ?, ?" for n = 3; "" for 0. */
	public static String placeholders(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}
}
