/*
 * Holds one advertising ID result: the ID string and whether ad tracking is limited, both set
 * through plain setters.
 */
package jp.co.cyberagent.airtrack.utility.adid;

/**
 * 広告IDのエンティティ
 *
 */
public class AdIdEntity {
	private String adId;
	private boolean optOut;

	public String getAdId() {
		return adId;
	}

	public boolean isOptOut() {
		return optOut;
	}
	
	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setOptOut(boolean optOut) {
		this.optOut = optOut;
	}
}
