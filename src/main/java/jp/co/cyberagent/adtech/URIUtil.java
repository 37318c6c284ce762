package jp.co.cyberagent.adtech;

import java.net.URI;
import java.util.ArrayList;

/**
 * URIクラスに関するユーティリティクラスです
 * 
 * 
 */
public class URIUtil {

	/**
	 * URIがnullの場合trueを返します。
	 * 
	 * @param uri
	 *            判定したいURIインスタンス
	 * @return URIがnullの場合true
	 */
	public static boolean empty(URI uri) {
		if (uri == null) {
			return true;
		}

		return false;
	}

	/**
	 * URL文字列からURIクラスを取得します。
	 * 
	 * @param url
	 *            URL文字列
	 * @return URIクラス
	 */
	public static URI get(String url) {
		URI uri = null;

		// Empty input is logged and gives null, so every getter below then returns null, -1 or
		// false.
		if (StringUtil.empty(url)) {
			Logger.error(URIUtil.class, "get", "url is empty.");
			return uri;
		}

		// Only these five characters are escaped before parsing, so "a b" becomes "a%20b". Other
		// characters that URI rejects still make parsing fail.
		url = url.replace(" ", "%20");
		url = url.replace("^", "%5E");
		url = url.replace("{", "%7B");
		url = url.replace("|", "%7C");
		url = url.replace("}", "%7D");

		// A parse failure is logged and swallowed, so callers get null instead of
		// URISyntaxException.
		try {
			uri = new URI(url);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(URIUtil.class, "get",
					"failed to create URI '%s'.", url);
		}

		return uri;

	}

	/**
	 * URLからホスト名を取得します。
	 * 
	 * @param url
	 *            URL文字列
	 * @return ホスト名
	 */
	public static String getHost(String url) {
		return getHost(URIUtil.get(url));
	}

	/**
	 * URIクラスから、ホスト名を取得します。
	 * 
	 * @param uri
	 *            URIクラス
	 * @return ホスト名
	 */
	public static String getHost(URI uri) {

		if (URIUtil.empty(uri)) {
			return null;
		}

		return uri.getHost();
	}

	/**
	 * URLから、パスを取得します。
	 * 
	 * @param url
	 *            URL文字列
	 * @return パス
	 */
	public static String getPath(String url) {
		return getPath(URIUtil.get(url));
	}

	/**
	 * URIクラスから、パス名を取得します。
	 * 
	 * @param uri
	 *            URIクラス
	 * @return パス
	 */
	public static String getPath(URI uri) {

		if (URIUtil.empty(uri)) {
			return null;
		}

		return uri.getPath();
	}

	/**
	 * URLから、ポートを取得します。
	 * 
	 * @param url
	 *            URL文字列
	 * @return ポート。未設定の場合は-1
	 */
	public static int getPort(String url) {
		// -1 stands for an empty URL, an unparseable URL or no port alike, so callers cannot tell
		// these apart.
		return getPort(URIUtil.get(url));
	}

	/**
	 * URIクラスから、ポートを取得します。
	 * 
	 * @param uri
	 *            URIクラス
	 * @return ポート。未設定の場合は-1
	 */
	public static int getPort(URI uri) {

		if (URIUtil.empty(uri)) {
			return -1;
		}

		return uri.getPort();
	}

	/**
	 * URLから、クエリを取得します。
	 * 
	 * @param url
	 *            チェックするURL
	 * @return クエリ
	 */
	public static String getQuery(String url) {
		return getQuery(URIUtil.get(url));
	}

	/**
	 * URIクラスから、クエリ名を取得します。
	 * 
	 * @param uri
	 *            URIクラス
	 * @return クエリ
	 */
	public static String getQuery(URI uri) {

		if (URIUtil.empty(uri)) {
			return null;
		}

		return uri.getQuery();
	}

	/**
	 * URLの、スキーム部文字列を取得します。
	 * 
	 * @param url
	 *            URL文字列
	 * @return スキーム部文字列
	 */
	public static String getScheme(String url) {
		return getScheme(URIUtil.get(url));
	}

	/**
	 * URIクラスから、スキーム名を取得します。
	 * 
	 * @param uri
	 *            URIクラス
	 * @return スキーム名
	 */
	public static String getScheme(URI uri) {

		if (URIUtil.empty(uri)) {
			return null;
		}

		return uri.getScheme();
	}

	/**
	 * パスが設定されている場合のみtrueを返します。
	 * 
	 * @param url
	 *            チェックするURL
	 * @return パスが設定されている場合のみtrue
	 */
	public static boolean hasPath(String url) {
		// Checked here as well so that an empty URL returns false without the error log from get.
		if (StringUtil.empty(url)) {
			return false;
		}

		return hasPath(URIUtil.get(url));
	}

	/**
	 * URIクラスが持つ情報に、パスが設定されている場合のみtrueを返します。
	 * 
	 * @param uri
	 *            チェックするURIクラス
	 * @return パスが設定されている場合のみtrue
	 */
	public static boolean hasPath(URI uri) {
		if (!URIUtil.empty(uri) && !StringUtil.empty(uri.getPath())) {
			return true;
		}

		return false;
	}

	/**
	 * ポートが設定されている場合のみtrueを返します。
	 * 
	 * @param url
	 *            チェックするURL
	 * @return ポートが設定されている場合のみtrue
	 */
	public static boolean hasPort(final String url) {
		return hasPort(URIUtil.get(url));
	}

	/**
	 * URIクラスが持つ情報に、ポートが設定されている場合のみtrueを返します。
	 * 
	 * @param uri
	 *            チェックするURIクラス
	 * @return ポートが設定されている場合のみtrue
	 */
	public static boolean hasPort(URI uri) {
		// URI.getPort gives -1 when no port is given. A port of 0 counts as set.
		if (!URIUtil.empty(uri) && uri.getPort() >= 0) {
			return true;
		}

		return false;
	}

	/**
	 * クエリが設定されている場合のみtrueを返します。
	 * 
	 * @param url
	 *            チェックするURL
	 * @return クエリが設定されている場合のみtrue
	 */
	public static boolean hasQuery(final String url) {
		return hasQuery(URIUtil.get(url));
	}

	/**
	 * URIクラスが持つ情報に、クエリが設定されている場合のみtrueを返します。
	 * 
	 * @param uri
	 *            チェックするURIクラス
	 * @return クエリが設定されている場合のみtrue
	 */
	public static boolean hasQuery(URI uri) {
		if (URIUtil.empty(uri)) {
			return false;
		}

		// An empty query counts as no query.
		return !StringUtil.empty(uri.getQuery());
	}

	/**
	 * ホストが一致する場合trueを返します。
	 * 
	 * @param url1
	 *            URL文字列1
	 * @param url2
	 *            URL文字列2
	 * @return ホストが一致する場合true
	 */
	public static boolean isEqualHost(final String url1, final String url2) {
		// The comparison is case-sensitive, so "Example.com" and "example.com" differ. A null host
		// on either side gives false.
		String host1 = getHost(url1);
		if (host1 == null) {
			return false;
		}

		return host1.equals(getHost(url2));
	}

	/**
	 * 相対URLを返します。
	 * 
	 * @param url1
	 *            URL文字列1
	 * @param url2
	 *            URL文字列2
	 * @return 相対URL
	 */
	public static String relativize(final String url1, final String url2) {
		URI uri = URIUtil.relativize(URIUtil.get(url1), URIUtil.get(url2));
		
		if(uri == null) {
			Logger.error(URIUtil.class,
					"relative", "failed to relative.");
			return null;
		}
		// The string form is normalized again and passed through StringUtil.urldecode before it is
		// returned.
		return StringUtil.urldecode(uri.normalize().toString());
	}
	
	/**
	 * 相対URLを返します。
	 * 
	 * @param uri1 URIインスタンス1
	 * @param uri2 URIインスタンス2
	 * @return 相対URL
	 */
	public static URI relativize(final URI uri1, final URI uri2) {
		
		URI uri = null;
		
		if(uri1 == null || uri2 == null) {
			Logger.error(URIUtil.class,
					"relative", "uri is null.");
			return uri;
		}
		
		uri = uri1.relativize(uri2);
		if(uri == null) {
			Logger.error(URIUtil.class,
					"relative", "failed to relativize.");
		} else {
			uri = uri.normalize();
		}

		return uri;
	}

	/**
	 * URL1を基準にURL2を解決したURLを返します。
	 * 
	 * @param url1
	 *            URL文字列1
	 * @param url2
	 *            URL文字列2
	 * @return 解決したURL
	 */
	public static String resolve(final String url1, final String url2) {
		
		URI uri = URIUtil.resolve(URIUtil.get(url1), URIUtil.get(url2));
		if(uri == null) {
			Logger.error(URIUtil.class,
					"resolve", "failed to resolve.");
			return null;
		}

		// The string form is normalized again and passed through StringUtil.urldecode before it is
		// returned.
		return StringUtil.urldecode(uri.normalize().toString());
	}
	
	/**
	 * URI1を基準にURI2を解決したURIを返します。
	 * 
	 * @param uri1 URIインスタンス1
	 * @param uri2 URIインスタンス2
	 * @return 解決したURI
	 */
	public static URI resolve(final URI uri1, final URI uri2) {
		
		URI uri = null;
		
		if(uri1 == null || uri2 == null) {
			Logger.error(URIUtil.class,
					"resolve", "uri is null.");
			return uri;
		}
		
		uri = uri1.resolve(uri2);
		if(uri == null) {
			Logger.error(URIUtil.class,
					"resolve", "failed to resolve.");
		} else {
			uri = uri.normalize();
		}

		return uri;
	}

	
	/**
	 * URL文字列をURLエンコードする
	 * 
	 * @param url
	 *            URL文字列
	 * @return URLエンコードしたURL文字列
	 */
	public static String urlencode(String url) {
		
		if(url == null) {
			return null;
		}

		ArrayList<String> values = new ArrayList<String>();
		// Each segment between slashes is encoded on its own, so the slashes themselves are kept.
		String[] splitedURL = StringUtil.preg_split("\\/", url);
		// If the split yields nothing, the input is returned unencoded.
		if( splitedURL == null || splitedURL.length == 0 ) {
			return url;
		}

		for (String value : splitedURL) {
			values.add(StringUtil.urlencode(value));
		}

		// Adds an empty last segment so that the joined result ends with "/" as the input did,
		// e.g. "a/b/".
		if (url.endsWith("/")) {
			values.add("");
		}
		
		url = ArrayUtil.join("/", values);
		return url;
	}

}
