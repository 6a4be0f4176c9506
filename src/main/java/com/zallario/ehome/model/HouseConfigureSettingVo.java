/*
 * Carries one configure code as an element of HouseModel.configureSettingVos; it is Serializable
 * so a HouseModel can be serialized with it.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class HouseConfigureSettingVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String configureCode;

	public String getConfigureCode() {
		return configureCode;
	}

	public void setConfigureCode(String configureCode) {
		this.configureCode = configureCode;
	}
}
