package in.my365.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decomposes a URL into the host, query and path segments.
 *
 */
public final class UrlParser {

	/**
	 * Java Url class.
	 */
	private URL url = null;

	/**
	 * List of path segments.
	 */
	ArrayList pathSegments = null;

	/**
	 * Creates a UrlParser from a String.
	 *
	 * @param aUrl
	 */
	public UrlParser(String aUrl) {
		try {
			url = new URL(aUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Parsing is skipped here: a malformed URL has no path segments. getHost, getQuery and
			// toString answer null for it.
			pathSegments = new ArrayList();
			return;
		}
		parse();
	}

	/**
	 * Returns the number of path segments.
	 *
	 * @return int
	 */
	public final int getSegmentCount() {
		return pathSegments.size();
	}

	/**
	 * Returns the path segment at the specified index.
	 *
	 * @param index
	 * @return String
	 */
	public final String getSegment(int index) {
		// An index at or past the end gives null rather than throwing.
		return (index >= pathSegments.size()) ? null : (String)pathSegments.get(index);
	}

	/**
	 * Returns the host segment of the URL.
	 * @return String
	 */
	public final String getHost() {
		return (url == null) ? null : url.getHost();
	}

	/**
	 * Returns the query string portion of the URL.
	 * @return String
	 */
	public final String getQuery() {
		return (url == null) ? null : url.getQuery();
	}

	/**
	 * Returns the String representation of the URL.
	 */
	@Override
	public final String toString() {
		return (url == null) ? null : url.toString();
	}

	/**
	 * Decomposes the URL into path segments.
	 */
	private void parse() {
		pathSegments = new ArrayList();

		// Matches one or more slashes followed by non-slash text, so empty segments vanish:
		// "/a//b/" gives [a, b].
		final Pattern pattern = Pattern.compile("/+([^/]+)");
		final String path = url.getPath();

		final Matcher matcher = pattern.matcher(path);
		while (matcher.find()) {
			pathSegments.add(matcher.group(1));
		}
	}
}
