/*
 * Pairs a floor number with the count of houses on it; both are nullable Integer.
 */
package com.zallario.ehome.model;

public class FloorModel {

	private Integer floor;
	private Integer houseCount;

	public Integer getFloor() {
		return floor;
	}

	public void setFloor(Integer floor) {
		this.floor = floor;
	}

	public Integer getHouseCount() {
		return houseCount;
	}

	public void setHouseCount(Integer houseCount) {
		this.houseCount = houseCount;
	}
}
