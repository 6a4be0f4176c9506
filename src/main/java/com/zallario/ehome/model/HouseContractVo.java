/*
 * Holds a house code with a name and phone number, all strings. The class has no id field, so the
 * house code is its only link to a house.
 */
package com.zallario.ehome.model;

public class HouseContractVo {

	private String houseCode;
	private String name;
	private String phone;

	public String getHouseCode() {
		return houseCode;
	}

	public void setHouseCode(String houseCode) {
		this.houseCode = houseCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
