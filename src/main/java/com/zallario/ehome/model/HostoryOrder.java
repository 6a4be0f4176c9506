/*
 * Maps one row of the local hostoryorder table, keyed by the @Id column id. It holds a customer
 * name, a phone, a detailed address, and province, city and district ids. Unlike the other table
 * models here, this class is not Serializable.
 */
package com.zallario.ehome.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "hostoryorder")
public class HostoryOrder {

	@Id(column = "id")
	private Integer id;
	private String customerName;
	private String phone;
	private String detailAddress;
	/**
	 * provinceID, cityID and districtID are stored as text, so any numeric lookup must parse them
	 * first.
	 */
	private String provinceID;
	private String cityID;
	private String districtID;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getDistrictID() {
		return districtID;
	}

	public void setDistrictID(String districtID) {
		this.districtID = districtID;
	}
}
