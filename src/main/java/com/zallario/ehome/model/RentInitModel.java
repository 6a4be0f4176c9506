/*
 * Starting data for a rent entry: house id and code, last rent time, the rent as text, and lists
 * of custom costs, water records and power records. The lists start empty, so the getters return a
 * non-null list until a setter passes null. It does not implement Serializable.
 */
package com.zallario.ehome.model;

import java.util.ArrayList;
import java.util.List;

public class RentInitModel {

	private Integer houseId;
	private String code;
	// epoch ms
	private Long lastRentTime;
	/**
	 * Rent is a String here while RentBillModel keeps it as Double, so moving a value between them
	 * needs parsing or formatting.
	 */
	private String rent;
	private List<HouseCustomCostVo> houseCustomCostVos = new ArrayList<HouseCustomCostVo>();
	private List<HouseWaterRecordVo> houseWaterRecordVos = new ArrayList<HouseWaterRecordVo>();
	private List<HousePowerRecordVo> housePowerRecordVos = new ArrayList<HousePowerRecordVo>();

	public Integer getHouseId() {
		return houseId;
	}

	public void setHouseId(Integer houseId) {
		this.houseId = houseId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Long getLastRentTime() {
		return lastRentTime;
	}

	public void setLastRentTime(Long lastRentTime) {
		this.lastRentTime = lastRentTime;
	}

	public String getRent() {
		return rent;
	}

	public void setRent(String rent) {
		this.rent = rent;
	}

	public List<HouseCustomCostVo> getHouseCustomCostVos() {
		return houseCustomCostVos;
	}

	/**
	 * Keeps the passed list itself, not a copy.
	 */
	public void setHouseCustomCostVos(List<HouseCustomCostVo> houseCustomCostVos) {
		this.houseCustomCostVos = houseCustomCostVos;
	}

	public List<HouseWaterRecordVo> getHouseWaterRecordVos() {
		return houseWaterRecordVos;
	}

	public void setHouseWaterRecordVos(List<HouseWaterRecordVo> houseWaterRecordVos) {
		this.houseWaterRecordVos = houseWaterRecordVos;
	}

	public List<HousePowerRecordVo> getHousePowerRecordVos() {
		return housePowerRecordVos;
	}

	public void setHousePowerRecordVos(List<HousePowerRecordVo> housePowerRecordVos) {
		this.housePowerRecordVos = housePowerRecordVos;
	}
}
