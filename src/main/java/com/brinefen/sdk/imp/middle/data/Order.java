/*
 * Plain holder for one purchase: an order id, sku, pay type and cp order id set at construction,
 * plus a googleOrderId that stays null until setGoogleOrderId is called.
 */
package com.brinefen.sdk.imp.middle.data;

//游戏订单
public class Order {

	private String orderId;
	private String sku;
	private String cpOrderId;
	private String payType;
	private String googleOrderId;
	
	/**
	 * Arguments come in the order orderId, sku, payType, cpOrderId, which is the same order
	 * insertOrder binds its columns.
	 */
	public Order(String orderId, String sku, String payType, String cpOrderId) {
		super();
		this.orderId = orderId;
		this.sku = sku;
		this.payType = payType;
		this.cpOrderId = cpOrderId;
	}
	public void setGoogleOrderId(String googleOrderId) { this.googleOrderId = googleOrderId; }
	public String getGoogleOrderId() {return this.googleOrderId;}
	public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
	public String getCpOrderId() {return this.cpOrderId;}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getSku() {
		return sku;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}

	
	
}
