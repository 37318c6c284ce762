package com.valdadex;

/**
 * 購入情報を表現するクラスです。
 */
public final class PurchaseInfo {
	
	//リファラーID
	private String refererId = "no_referer_id";
	
	//OrderID
	private String orderId = "no_order_id";
	
	//ProductID
	private String productId = "no_product_id";
	
	//Purchase Time
	private String purchaseTime = "no_purchase_time";
	
	//Purchase State
	private int purchaseState = -1;
	
	//開発者ペイロード
	private String developerPayload = "";
	
	//購入完了フラグ
	private int purchased;
	
	//purchase Token
	private String purchaseToken;
	
	/**
	 * Unset String fields hold placeholder values. purchaseToken starts as null, and purchased
	 * starts as 0, which means not purchased.
	 */
	public PurchaseInfo() {
		super();
	}

	/**
	 * @return the orderId
	 */
	public final String getOrderId() {
		return orderId;
	}

	/**
	 * @param purchaseState the purchaseState to set
	 */
	public final void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}

	/**
	 * @param refererId the refererId to set
	 */
	public final void setRefererId(String refererId) {
		// A null value is stored, and toString then prints "null".
		this.refererId = refererId;
	}
	
	/**
	 * @param orderId the orderId to set
	 */
	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	
	/**
	 * @param purchased the purchased to set
	 */
	public final void setPurchased(int purchased) {
		this.purchased = purchased;
	}

	/**
	 * @return the purchased
	 */
	public final boolean isPurchased() {
		// Only the value 1 counts as purchased; 0, -1 and 2 do not.
		return (this.purchased == 1);
	}
	
	

	/**
	 * @return the purchaseToken
	 */
	public final String getPurchaseToken() {
		return purchaseToken;
	}

	/**
	 * @param productId the productId to set
	 */
	public final void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * @param purchaseTime the purchaseTime to set
	 */
	public final void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	/**
	 * @param developerPayload the developerPayload to set
	 */
	public final void setDeveloperPayload(String developerPayload) {
		
		// A null value is ignored and the field keeps its last value, initially "".
		if (developerPayload != null) {
			this.developerPayload = developerPayload;
		}
		
	}

	/**
	 * @param purchaseToken the purchaseToken to set
	 */
	public final void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	@Override
	public final String toString() {

		//返す文字列
		String ret = "";
		
		// The keys match the trn_billing column names. purchased and purchaseToken are left out.
		// Values are appended as they are, with no encoding.
		ret = "referer_id=" + refererId + 
				"&order_id=" + orderId +
				"&product_id=" + productId +
				"&purchase_time=" + purchaseTime +
				"&purchase_state=" + purchaseState +
				"&developer_payload=" + developerPayload;
		
		return ret;
		
	}

}
