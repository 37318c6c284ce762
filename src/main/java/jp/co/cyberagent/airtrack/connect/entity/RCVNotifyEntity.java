/*
 * Holds the content of a received notification and exports it as a HashMapEX keyed by the field
 * names. The content is the title, body text, target URL, ticker text, and small and large icon
 * resource IDs.
 */
package jp.co.cyberagent.airtrack.connect.entity;

import jp.co.cyberagent.adtech.HashMapEX;

public class RCVNotifyEntity {

	// 通知タイトル
	private String contentTitle;

	// 通知メッセージ本文
	private String contentText;

	// 遷移URL(Payload)
	private String url;

	// Ticker表示文字列
	private String ticker;

	// Noticeアイコンリソース
	private int smallIcon;

	// Noticeアイコンリソース大
	private int largeIconResource;


	public String getContentText() {
		return contentText;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public int getLargeIconResource() {
		return largeIconResource;
	}

	public int getSmallIcon() {
		return smallIcon;
	}

	public String getTicker() {
		return ticker;
	}

	public String getUrl() {
		return url;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public void setLargeIconResource(int largeIconResource) {
		this.largeIconResource = largeIconResource;
	}

	public void setSmallIcon(int smallIcon) {
		this.smallIcon = smallIcon;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * HashMapに変換して返す
	 */
	public HashMapEX toHashMapEx() {
		// A new map is built on every call, so later setter calls do not change maps already
		// returned; unset strings go in as null and unset icon IDs as 0.
		HashMapEX map = new HashMapEX();
		map.set("url", url);
		map.set("ticker", ticker);
		map.set("largeIconResource", largeIconResource);
		map.set("smallIcon", smallIcon);
		map.set("contentTitle", contentTitle);
		map.set("contentText", contentText);
		return map;
	}

	@Override
	public String toString() {
		// Lists every field, including the URL, in a fixed order.
		return "RCVNotifyEntity [url=" + url + ", largeIconResource="
				+ largeIconResource + ", ticker=" + ticker + ", smallIcon="
				+ smallIcon + ", contentTitle=" + contentTitle
				+ ", contentText=" + contentText + "]";
	}

}
