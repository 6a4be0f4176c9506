/*
 * Serializable holder for one published house: a record id, the house's id and code, and a
 * whole-day count. The Integer ids and the code read null until set, while days reads 0.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class HousePublishVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer houseId;
	private String houseCode;
	// days since publishing
	private int days;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getHouseId() {
		return houseId;
	}

	public void setHouseId(Integer houseId) {
		this.houseId = houseId;
	}

	public String getHouseCode() {
		return houseCode;
	}

	public void setHouseCode(String houseCode) {
		this.houseCode = houseCode;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}
}
