/*
 * Serializable name and amount of one custom charge; RentBillModel keeps a list of these. Both
 * fields are boxed, so each reads null until its setter runs.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class HouseRentCostVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customName;
	private Double customAmount;

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public Double getCustomAmount() {
		return customAmount;
	}

	public void setCustomAmount(Double customAmount) {
		this.customAmount = customAmount;
	}
}
