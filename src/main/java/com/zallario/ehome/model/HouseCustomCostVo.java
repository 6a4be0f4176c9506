/*
 * One custom cost with an id, a name and an amount. The amount is a Double, whereas FeeModel keeps
 * amounts as Integer and the fee classes keep them as strings.
 */
package com.zallario.ehome.model;

public class HouseCustomCostVo {

	private Integer id;
	private String customName;
	private Double customAmount;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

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
