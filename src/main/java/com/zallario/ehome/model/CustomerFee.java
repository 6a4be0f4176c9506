/*
 * One custom fee as a name and an amount, both held as strings; HouseCustomerFee has the same
 * shape with an added customId.
 */
package com.zallario.ehome.model;

/** Sent as JSON (customCost): the field names are the keys. */
public class CustomerFee {

	private String customName;
	private String customAmount;

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getCustomAmount() {
		return customAmount;
	}

	public void setCustomAmount(String customAmount) {
		this.customAmount = customAmount;
	}
}
