/*
 * Groups a floor number with that floor's MeterModel list. The list has no initializer, so
 * getMeterModels returns null until it is set.
 */
package com.zallario.ehome.model;

import java.util.List;

public class MeterModelBo {

	private Integer floor;
	private List<MeterModel> meterModels;

	public Integer getFloor() {
		return floor;
	}

	public void setFloor(Integer floor) {
		this.floor = floor;
	}

	public List<MeterModel> getMeterModels() {
		return meterModels;
	}

	public void setMeterModels(List<MeterModel> meterModels) {
		this.meterModels = meterModels;
	}
}
