/*
 * Row of the local "region" table, mapped by the xUtils database annotations. id is the key column
 * and is separate from regionId. Not Serializable.
 */
package com.zallario.ehome.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "region")
public class RegionVo {

	@Id(column = "id")
	private Integer id;
	private Integer regionId;
	private String regionName;
	// provinces have parentId 1
	private Integer parentId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getRegionId() {
		return regionId;
	}

	public void setRegionId(Integer regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	/**
	 * parentId is an Integer, so a row with no parent set reads null rather than 0.
	 */
	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
}
