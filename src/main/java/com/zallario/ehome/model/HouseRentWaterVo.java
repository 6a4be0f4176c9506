/*
 * Serializable water-meter entry of a rent bill, shaped like HouseRentPowerVo: current and
 * previous readings, an amount and the reading time. RentBillModel keeps a list of them.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class HouseRentWaterVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Readings are text, not numbers, so the caller has to parse them before working out a
	 * difference between the two.
	 */
	private String waterScale;
	private String waterLastScale;
	private Double waterAmount;
	// epoch ms
	private Long meterReadingTime;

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

	public Long getMeterReadingTime() {
		return meterReadingTime;
	}

	public void setMeterReadingTime(Long meterReadingTime) {
		this.meterReadingTime = meterReadingTime;
	}
}
