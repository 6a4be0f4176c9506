/*
 * One custom fee with an id, a name, a whole-number amount and two flag codes. It is the element
 * type of HouseModel.houseCustomCostVos, and being Serializable lets a HouseModel be serialized
 * with it.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class FeeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String customName;
	/**
	 * Integer, so amounts hold whole numbers only, unlike the Double in HouseCustomCostVo.
	 */
	private Integer customAmount;
	// status: 0 or 1 (fee on or off); belonging: 1 = a building fee.
	private Integer status;
	private Integer belonging;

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

	public Integer getCustomAmount() {
		return customAmount;
	}

	public void setCustomAmount(Integer customAmount) {
		this.customAmount = customAmount;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getBelonging() {
		return belonging;
	}

	public void setBelonging(Integer belonging) {
		this.belonging = belonging;
	}
}
