/*
 * Gathers one rent enquiry row that joins building and owner, house identity and floor, a year and
 * month, meter numbers, the separate charge amounts with their total, and the renter's details.
 * All fields are boxed types or Strings with plain accessors and no logic, so each can be null and
 * no amount is derived inside the class. The class implements Serializable.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class RentEnqVo implements Serializable {
	private Integer rentId;
	private Integer buildingId;
	private String buildingName;
	private Integer ownerId;

	private Integer houseId;
	private Integer houseFloor;
	private String houseCode;
	private String houseName;

	/**
	 * year and month are separate Integers with no range check, so a month of 0 or 13 is stored as
	 * given.
	 */
	private Integer year;
	private Integer month;

	/**
	 * waterNumber and powerNumber sit beside lwaterNumber and lpowerNumber, and nothing here
	 * relates the two pairs, for example by subtracting one from the other.
	 */
	private Integer waterNumber;
	private Integer powerNumber;

	/**
	 * rent and the six charge amounts are Doubles that the class never adds up. totalAmount holds
	 * only what was set: with rent set to 1000.0 and waterAmount to 20.5 but totalAmount
	 * untouched, getTotalAmount still returns null.
	 */
	private Double rent;
	private Double waterAmount;
	private Double powerAmount;
	private Double networkAmount;
	private Double tvAmount;
	private Double cleaningAmount;
	private Double managementAmount;
	private Double totalAmount;

	private Integer renterId;
	/**
	 * status is free text, and no set of allowed values is defined here.
	 */
	private String status;
	private String renterName;
	private String renterPhone;

	/**
	 * lwaterNumber and lpowerNumber follow the same boxed Integer pattern and are null until set.
	 */
	private Integer lwaterNumber;
	private Integer lpowerNumber;

	public Integer getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Integer ownerId) {
		this.ownerId = ownerId;
	}

	public Integer getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(Integer buildingId) {
		this.buildingId = buildingId;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public Integer getHouseId() {
		return houseId;
	}

	public void setHouseId(Integer houseId) {
		this.houseId = houseId;
	}

	public Integer getHouseFloor() {
		return houseFloor;
	}

	public void setHouseFloor(Integer houseFloor) {
		this.houseFloor = houseFloor;
	}

	public String getHouseCode() {
		return houseCode;
	}

	public void setHouseCode(String houseCode) {
		this.houseCode = houseCode;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	public Integer getWaterNumber() {
		return waterNumber;
	}

	public void setWaterNumber(Integer waterNumber) {
		this.waterNumber = waterNumber;
	}

	public Integer getPowerNumber() {
		return powerNumber;
	}

	public void setPowerNumber(Integer powerNumber) {
		this.powerNumber = powerNumber;
	}

	public Integer getRentId() {
		return rentId;
	}

	public void setRentId(Integer rentId) {
		this.rentId = rentId;
	}

	public Double getRent() {
		return rent;
	}

	public void setRent(Double rent) {
		this.rent = rent;
	}

	public Double getWaterAmount() {
		return waterAmount;
	}

	public void setWaterAmount(Double waterAmount) {
		this.waterAmount = waterAmount;
	}

	public Double getPowerAmount() {
		return powerAmount;
	}

	public void setPowerAmount(Double powerAmount) {
		this.powerAmount = powerAmount;
	}

	public Double getNetworkAmount() {
		return networkAmount;
	}

	public void setNetworkAmount(Double networkAmount) {
		this.networkAmount = networkAmount;
	}

	public Double getCleaningAmount() {
		return cleaningAmount;
	}

	public void setCleaningAmount(Double cleaningAmount) {
		this.cleaningAmount = cleaningAmount;
	}

	public Double getTvAmount() {
		return tvAmount;
	}

	public void setTvAmount(Double tvAmount) {
		this.tvAmount = tvAmount;
	}

	public Double getManagementAmount() {
		return managementAmount;
	}

	public void setManagementAmount(Double managementAmount) {
		this.managementAmount = managementAmount;
	}

	public Double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Integer getRenterId() {
		return renterId;
	}

	public void setRenterId(Integer renterId) {
		this.renterId = renterId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRenterName() {
		return renterName;
	}

	public void setRenterName(String renterName) {
		this.renterName = renterName;
	}

	public String getRenterPhone() {
		return renterPhone;
	}

	public void setRenterPhone(String renterPhone) {
		this.renterPhone = renterPhone;
	}

	public Integer getLwaterNumber() {
		return lwaterNumber;
	}

	public void setLwaterNumber(Integer lwaterNumber) {
		this.lwaterNumber = lwaterNumber;
	}


	public Integer getLpowerNumber() {
		return lpowerNumber;
	}

	public void setLpowerNumber(Integer lpowerNumber) {
		this.lpowerNumber = lpowerNumber;
	}

}
