/*
 * One power meter record: the current and previous scale readings as strings, the charged amount
 * as a Double, the reading time and a status flag.
 */
package com.zallario.ehome.model;

public class HousePowerRecordVo {

	private Integer id;
	/**
	 * Both scales are text, so working out the used amount means parsing them first.
	 */
	private String powerScale;
	private String powerLastScale;
	private Double powerAmount;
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

	public String getMeterReadingTime() {
		return meterReadingTime;
	}

	public void setMeterReadingTime(String meterReadingTime) {
		this.meterReadingTime = meterReadingTime;
	}

	/**
	 * Returns 0 when the status was never set, since the field is a primitive int.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
