/*
 * One stored water reading with its id, readings, amount and a status flag; RentInitModel carries
 * a list of them. Unlike HouseRentWaterVo, it keeps the reading time as text and does not
 * implement Serializable.
 */
package com.zallario.ehome.model;

public class HouseWaterRecordVo {

	private Integer id;
	private String waterScale;
	private String waterLastScale;
	private Double waterAmount;
	// epoch ms as text; callers parse it with Long.parseLong
	private String meterReadingTime;
	// 1 = cannot be deleted
	private int status;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getWaterScale() {
		return waterScale;
	}

	public void setWaterScale(String waterScale) {
		this.waterScale = waterScale;
	}

	public String getWaterLastScale() {
		return waterLastScale;
	}

	public void setWaterLastScale(String waterLastScale) {
		this.waterLastScale = waterLastScale;
	}

	public Double getWaterAmount() {
		return waterAmount;
	}

	public void setWaterAmount(Double waterAmount) {
		this.waterAmount = waterAmount;
	}

	public String getMeterReadingTime() {
		return meterReadingTime;
	}

	public void setMeterReadingTime(String meterReadingTime) {
		this.meterReadingTime = meterReadingTime;
	}

	/**
	 * Primitive int, so a record reads status 0 until setStatus runs.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
