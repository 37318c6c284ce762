package jp.co.cyberagent.airtrack.logic.beacon;

/**
 * Plain value holder; no field is validated, so latitude and longitude accept any double and the
 * ID may be null.
 */
public class BeconIncludeInfoEntity
{

	private String AndroidAdvertisingId;

	private double latitude;

	private double longitude;

	private boolean optOut;

	public BeconIncludeInfoEntity(final double latitude, final double longitude, final String androidAdvertisingId,
			final boolean optOut)
	{
		// Built through the setters, so a subclass overriding them changes construction.
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.setAndroidAdvertisingId(androidAdvertisingId);
		this.setOptOut(optOut);
	}

	/**
	 * @return the androidAdvertisingId
	 */
	public String getAndroidAdvertisingId()
	{
		return AndroidAdvertisingId;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude()
	{
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude()
	{
		return longitude;
	}

	/**
	 * @return the optOut
	 */
	public boolean isOptOut()
	{
		return optOut;
	}

	/**
	 * @param androidAdvertisingId
	 *            the androidAdvertisingId to set
	 */
	public void setAndroidAdvertisingId(final String androidAdvertisingId)
	{
		// Field and parameter differ in letter case, so no this. is needed here.
		AndroidAdvertisingId = androidAdvertisingId;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(final double latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(final double longitude)
	{
		this.longitude = longitude;
	}

	/**
	 * @param optOut
	 *            the optOut to set
	 */
	public void setOptOut(final boolean optOut)
	{
		this.optOut = optOut;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Field order here differs from the constructor's argument order.
		return "BeconIncludeInfoEntity [AndroidAdvertisingId=" + AndroidAdvertisingId + ", optOut=" + optOut + ", latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
