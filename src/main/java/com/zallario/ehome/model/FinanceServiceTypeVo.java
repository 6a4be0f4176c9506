/*
 * Holds only a service type name, with no id or code.
 */
package com.zallario.ehome.model;

public class FinanceServiceTypeVo {

	private String serviceTypeName;

	public String getServiceTypeName() {
		return serviceTypeName;
	}

	public void setServiceTypeName(String serviceTypeName) {
		this.serviceTypeName = serviceTypeName;
	}
}
