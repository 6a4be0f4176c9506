/*
 * Serializable power-meter entry of a rent bill: current and previous readings, an amount, and
 * when the meter was read. RentBillModel keeps a list of them.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class HouseRentPowerVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Readings are stored as text, so comparing or subtracting them needs parsing first.
	 */
	private String powerScale;
	private String powerLastScale;
	private Double powerAmount;
	// epoch ms
	private Long meterReadingTime;

	public String getPowerScale() {
		return powerScale;
	}

	public void setPowerScale(String powerScale) {
		this.powerScale = powerScale;
	}

	public String getPowerLastScale() {
		return powerLastScale;
	}

	public void setPowerLastScale(String powerLastScale) {
		this.powerLastScale = powerLastScale;
	}

	public Double getPowerAmount() {
		return powerAmount;
	}

	public void setPowerAmount(Double powerAmount) {
		this.powerAmount = powerAmount;
	}

	public Long getMeterReadingTime() {
		return meterReadingTime;
	}

	public void setMeterReadingTime(Long meterReadingTime) {
		this.meterReadingTime = meterReadingTime;
	}
}
