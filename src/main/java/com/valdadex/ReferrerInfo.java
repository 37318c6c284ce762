package com.valdadex;

/**
 * Install and referrer data. Fields start at placeholder values, which isDefault checks and
 * toString sends as they are.
 */
public final class ReferrerInfo {
	
	/**
	 * These keys match the column names in ReferrerDatabase.
	 */
	private static String dateKey = "date";
	private static String appNameKey = "appname";
	private static String pkgNameKey = "pkgname";
	private static String verCodeKey = "vercode";
	private static String verNameKey = "vername";
	private static String brandKey = "brand";
	private static String manufacturerKey = "manufacturer";
	private static String modelKey = "model";
	private static String osverKey = "osver";
	private static String operatorKey = "operator";
	private static String countryKey = "country";
	private static String firstInstallKey = "first_install";
	private static String updateFromKey = "update_from";
	private static String updateCountKey = "update_count";
	private static String refererIdKey = "referer_id";
	
	//リファラー
	private String referrer = "no_referrer";
	
	//インストール日、アップグレード日
	private String date  = "no_date";
	
	//アプリ名
	private String appName = "no_appname";
	
	//パッケージ名
	private String pkgName = "no_pkgname";
	
	//パッケージバージョンコード
	private int verCode = -1;
	
	//パッケージバージョンネーム
	private String verName = "no_vername";
	
	//製造会社
	private String brand = "no_brand";
	private String manufacturer = "no_manufacturer";
	private String model = "no_model";
	
	//OSバージョン
	private String osver = "no_osver";
	
	//キャリア
	private String operator = "no_operator";
	
	//国コード
	private String country = "no_country";
	
	//初回インストールかどうか (0か1かからそれ以上の値(正の整数値))
	private int firstInstall = -1;
	
	//アップデート前のパッケージバージョンコード
	private int updateFrom = -1;
	
	//アップデートした回数 0か1か、2以上
	private int updateCount = -1;
	
	//既にリファラーを送っているかどうか 0が未送信 , 1が送信済み
	private int sent = 0;
	
	//リファラーID
	private String refererId = "no_referer_id";

	/**
	 * @return the referrer
	 */
	public final String getReferrer() {
		return referrer;
	}

	/**
	 * @param verCode the verCode to set
	 */
	public final void setVerCode(int verCode) {
		
		// A negative value is ignored, so verCode keeps its last value, initially -1.
		if (verCode >= 0) {
			this.verCode = verCode;
		}
		
	}

	/**
	 * @param referrer the referrer to set
	 */
	public final void setReferrer(String referrer) {

		// A null value is ignored here, as in setDate, setAppName, setPkgName, setVerName,
		// setBrand, setManufacturer, setModel and setOsver.
		if (referrer != null) {
			this.referrer = referrer;
		}
		
	}

	/**
	 * @return the date
	 */
	public final String getDate() {
		return date;
	}

	/**
	 * @param firstInstall the firstInstall to set
	 */
	public final void setFirstInstall(int firstInstall) {
		this.firstInstall = firstInstall;
	}

	/**
	 * @param date the date to set
	 */
	public final void setDate(String date) {
		
		if (date != null) {
			this.date = date;
		}
		
	}

	/**
	 * @return the pkgName
	 */
	public final String getPkgName() {
		return pkgName;
	}

	/**
	 * @param updateFrom the updateFrom to set
	 */
	public final void setUpdateFrom(int updateFrom) {
		this.updateFrom = updateFrom;
	}

	/**
	 * @param appName the appName to set
	 */
	public final void setAppName(String appName) {
		
		if (appName != null) {
			this.appName = appName;
		}
		
	}

	/**
	 * @param updateCount the updateCount to set
	 */
	public final void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	/**
	 * @param pkgName the pkgName to set
	 */
	public final void setPkgName(String pkgName) {
		
		if (pkgName != null) {
			this.pkgName = pkgName;
		}
		
	}

	/**
	 * @return the sent
	 */
	public final boolean isSent() {
		// Only the value 1 counts as sent. The default 0 means not sent.
		return (this.sent == 1);
	}

	/**
	 * @param sent the sent to set
	 */
	public final void setSent(int sent) {
		this.sent = sent;
	}

	public ReferrerInfo() {
		super();
	}

	//初期化されているかどうかを 返します。
	public final boolean isDefault() {
		
		//初期化されているかどうかを調べる
		boolean defaultState = true;
		
		// The result is true only while every field except sent holds its initial value. A single
		// real value makes it false.
		defaultState = defaultState && this.appName.equals("no_appname");
		defaultState = defaultState && this.referrer.equals("no_referrer");
		defaultState = defaultState && this.date.equals("no_date");
		defaultState = defaultState && this.pkgName.equals("no_pkgname");
		defaultState = defaultState && (this.verCode == -1);
		defaultState = defaultState && this.verName.equals("no_vername");
		defaultState = defaultState && this.brand.equals("no_brand");
		defaultState = defaultState && this.manufacturer.equals("no_manufacturer");
		defaultState = defaultState && this.model.equals("no_model");
		defaultState = defaultState && this.osver.equals("no_osver");
		defaultState = defaultState && this.operator.equals("no_operator");
		defaultState = defaultState && this.country.equals("no_country");
		defaultState = defaultState && (this.firstInstall == -1);
		defaultState = defaultState && (this.updateFrom == -1);
		defaultState = defaultState && (this.updateCount == -1);
		defaultState = defaultState && this.refererId.equals("no_referer_id");

		//sentだけは初期値0のため除外
		
		return defaultState;
		
	}//isDefault

	/**
	 * @param verName the verName to set
	 */
	public final void setVerName(String verName) {
		
		if (verName != null) {
			this.verName = verName;
		}
		
	}

	/**
	 * @param brand the brand to set
	 */
	public final void setBrand(String brand) {

		if (brand != null) {
			this.brand = brand;
		}
		
	}

	/**
	 * @param manufacturer the manufacturer to set
	 */
	public final void setManufacturer(String manufacturer) {

		if (manufacturer != null) {
			this.manufacturer = manufacturer;
		}
		
	}

	/**
	 * @param model the model to set
	 */
	public final void setModel(String model) {

		if (model != null) {
			this.model = model;
		}
		
	}

	/**
	 * @param osver the osver to set
	 */
	public final void setOsver(String osver) {

		if (osver != null) {
			this.osver = osver;
		}
		
	}

	/**
	 * @param operator the operator to set
	 */
	public final void setOperator(String operator) {
		// A null value is stored, unlike most setters. Then toString prints "null", and isDefault
		// throws NullPointerException if every earlier check still matched. setCountry and
		// setRefererId behave the same way.
		this.operator = operator;
	}

	/**
	 * @param country the country to set
	 */
	public final void setCountry(String country) {
		this.country = country;
	}



	/**
	 * @param refererId the refererId to set
	 */
	public final void setRefererId(String refererId) {
		this.refererId = refererId;
	}



	@Override
	public final String toString() {
		
		//返す文字列
		String ret = "";
		
		// referrer is put first with no key, so for form parsing it should already be key=value
		// text. For example, referrer "a=1" and date "d" give "a=1&date=d&appname=...". sent is
		// not included.
		ret = this.referrer 
				+ 
				"&" + 
				dateKey + "=" + 
				this.date
				+
				"&" +
				appNameKey + "=" +
				this.appName
				+
				"&" +
				pkgNameKey + "=" +
				this.pkgName
				+
				"&" +
				verCodeKey + "=" +
				this.verCode
				+
				"&" +
				verNameKey + "=" +
				this.verName
				+ 
				"&" + 
				brandKey + "=" +
				this.brand
				+ 
				"&" + 
				manufacturerKey + "=" +
				this.manufacturer
				+ 
				"&" + 
				modelKey + "=" +
				this.model
				+ 
				"&" + 
				osverKey + "=" +
				this.osver
				+ 
				"&" + 
				operatorKey + "=" +
				this.operator
				+ 
				"&" + 
				countryKey + "=" + 
				this.country
				+ 
				"&" + 
				firstInstallKey + "=" + 
				this.firstInstall
				+ 
				"&" + 
				updateFromKey + "=" +
				this.updateFrom
				+ 
				"&" + 
				updateCountKey + "=" +
				this.updateCount
				+
				"&" +
				refererIdKey + "=" +
				this.refererId
				;
		
		return ret;
		
	}

}
