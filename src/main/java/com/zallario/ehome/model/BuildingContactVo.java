/*
 * One contact of a building, as held in Building.buildingContactVos: an id with a name and a phone
 * number, all nullable. It is Serializable so it travels with its Building.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class BuildingContactVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String contactName;
	private String contactPhone;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
}
