/*
 * Serializable delivery address: a record id, the recipient's name and phone, city and district
 * text, and the address line.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class ReceivingAddressVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String userName;
	/**
	 * The telephone is stored as given; nothing here checks its form the way StringUtil.isMobile
	 * does.
	 */
	private String telephone;
	/**
	 * City and district are kept only as Strings. Unlike RegionVo there is no numeric id for
	 * either, so the object carries no link to a region row.
	 */
	private String cityDisplay;
	private String districtDisplay;
	private String receivingAddress;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getCityDisplay() {
		return cityDisplay;
	}

	public void setCityDisplay(String cityDisplay) {
		this.cityDisplay = cityDisplay;
	}

	public String getDistrictDisplay() {
		return districtDisplay;
	}

	public void setDistrictDisplay(String districtDisplay) {
		this.districtDisplay = districtDisplay;
	}

	public String getReceivingAddress() {
		return receivingAddress;
	}

	public void setReceivingAddress(String receivingAddress) {
		this.receivingAddress = receivingAddress;
	}
}
