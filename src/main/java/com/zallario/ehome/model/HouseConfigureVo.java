/*
 * Pairs a house configure code with its display name; unlike HouseConfigureSettingVo, which
 * carries the code alone, it is not Serializable.
 */
package com.zallario.ehome.model;

public class HouseConfigureVo {

	private String configureCode;
	private String configureName;

	public String getConfigureCode() {
		return configureCode;
	}

	public void setConfigureCode(String configureCode) {
		this.configureCode = configureCode;
	}

	public String getConfigureName() {
		return configureName;
	}

	public void setConfigureName(String configureName) {
		this.configureName = configureName;
	}
}
