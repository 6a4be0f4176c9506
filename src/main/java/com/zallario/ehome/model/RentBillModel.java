/*
 * Serializable rent bill: house code and renter, bill text, rent and total, creation and
 * rent-period times, plus lists of custom charges, water entries and power entries. The three
 * lists start empty, and each getter returns the live list, so a caller that adds to it changes
 * this bill.
 */
package com.zallario.ehome.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RentBillModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String houseCode;
	private String renterName;
	private String renterPhone;
	private String billContent;
	private Double rent;
	/**
	 * totalAmount is its own field; this class never sums rent and the list amounts into it, so it
	 * holds whatever the caller set.
	 */
	private Double totalAmount;
	// dates: epoch ms
	private Long createDate;
	private Long rentStartDate;
	private Long rentEndDate;
	/**
	 * All three element types implement Serializable, as does ArrayList, and serializing the whole
	 * bill needs that; any other element type put in these lists would have to be Serializable
	 * too.
	 */
	private List<HouseRentCostVo> houseRentCostVos = new ArrayList<HouseRentCostVo>();
	private List<HouseRentWaterVo> houseRentWaterVos = new ArrayList<HouseRentWaterVo>();
	private List<HouseRentPowerVo> houseRentPowerVos = new ArrayList<HouseRentPowerVo>();

	public String getHouseCode() {
		return houseCode;
	}

	public void setHouseCode(String houseCode) {
		this.houseCode = houseCode;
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

	public String getBillContent() {
		return billContent;
	}

	public void setBillContent(String billContent) {
		this.billContent = billContent;
	}

	public Double getRent() {
		return rent;
	}

	public void setRent(Double rent) {
		this.rent = rent;
	}

	public Double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}

	public Long getRentStartDate() {
		return rentStartDate;
	}

	public void setRentStartDate(Long rentStartDate) {
		this.rentStartDate = rentStartDate;
	}

	public Long getRentEndDate() {
		return rentEndDate;
	}

	public void setRentEndDate(Long rentEndDate) {
		this.rentEndDate = rentEndDate;
	}

	public List<HouseRentCostVo> getHouseRentCostVos() {
		return houseRentCostVos;
	}

	/**
	 * Stores the given reference without copying, so later changes to that list show up here.
	 * Passing null makes the getter return null instead of an empty list.
	 */
	public void setHouseRentCostVos(List<HouseRentCostVo> houseRentCostVos) {
		this.houseRentCostVos = houseRentCostVos;
	}

	public List<HouseRentWaterVo> getHouseRentWaterVos() {
		return houseRentWaterVos;
	}

	public void setHouseRentWaterVos(List<HouseRentWaterVo> houseRentWaterVos) {
		this.houseRentWaterVos = houseRentWaterVos;
	}

	public List<HouseRentPowerVo> getHouseRentPowerVos() {
		return houseRentPowerVos;
	}

	public void setHouseRentPowerVos(List<HouseRentPowerVo> houseRentPowerVos) {
		this.houseRentPowerVos = houseRentPowerVos;
	}
}
