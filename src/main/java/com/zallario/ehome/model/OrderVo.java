/*
 * Serializable order summary: order number, service name, three amounts, status and
 * payment-channel text, and the creation time.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class OrderVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String orderNo;
	private String serviceName;
	/**
	 * The three amounts are separate fields. Nothing here derives payAmount from orderAmount and
	 * favourableAmount, so whoever fills the object sets each one.
	 */
	private Double orderAmount;
	private Double favourableAmount;
	private Double payAmount;
	/**
	 * Status and channel are plain Strings with no mapping in this class; the getters return
	 * whatever text was set.
	 */
	private String statusDisplay;
	private String channelPayName;
	// epoch ms
	private Long createDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Returns the boxed value; unboxing a null amount into a double throws NullPointerException,
	 * so callers check for null first.
	 */
	public Double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public Double getFavourableAmount() {
		return favourableAmount;
	}

	public void setFavourableAmount(Double favourableAmount) {
		this.favourableAmount = favourableAmount;
	}

	public Double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(Double payAmount) {
		this.payAmount = payAmount;
	}

	public String getStatusDisplay() {
		return statusDisplay;
	}

	public void setStatusDisplay(String statusDisplay) {
		this.statusDisplay = statusDisplay;
	}

	public String getChannelPayName() {
		return channelPayName;
	}

	public void setChannelPayName(String channelPayName) {
		this.channelPayName = channelPayName;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}
}
