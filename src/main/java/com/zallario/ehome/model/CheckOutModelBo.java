/*
 * Groups CheckOutModel entries under one floor number. The list stays null until set, so it must
 * be assigned before anyone iterates it.
 */
package com.zallario.ehome.model;

import java.util.List;

public class CheckOutModelBo {

	private Integer floor;
	private List<CheckOutModel> checkOutModels;

	public Integer getFloor() {
		return floor;
	}

	public void setFloor(Integer floor) {
		this.floor = floor;
	}

	public List<CheckOutModel> getCheckOutModels() {
		return checkOutModels;
	}

	public void setCheckOutModels(List<CheckOutModel> checkOutModels) {
		this.checkOutModels = checkOutModels;
	}
}
