/*
 * Describes a building both as a row of the local building table and as data carrying its contacts
 * and configured settings. The table key is id, from @Id, while buildingId is a separate column
 * that MainFragment queries to find the current building. Being Serializable, with Serializable
 * element types in both lists, it can be passed whole through an Intent.
 */
package com.zallario.ehome.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "building")
public class Building implements Serializable {

	/**
	 * Fixed at 1; changing it makes older serialized forms of this class unreadable.
	 */
	private static final long serialVersionUID = 1L;

	@Id(column = "id")
	private Integer id;
	/**
	 * Matched against the preference value buildingID after that value is parsed to an int.
	 */
	private Integer buildingId;
	private String name;
	/**
	 * floor and rooms are Integer, so unset values are null rather than 0.
	 */
	private Integer floor;
	private Integer rooms;
	private String address;
	// "img1", "img2" or "img3"
	private String buildingCard;
	private String province;
	private String city;
	private String district;
	// From the server (buildingDetail) only; not table columns.
	private List<BuildingContactVo> buildingContactVos;
	private List<BuildingConfigureSettingVo> configureSettingVos;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(Integer buildingId) {
		this.buildingId = buildingId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getFloor() {
		return floor;
	}

	public void setFloor(Integer floor) {
		this.floor = floor;
	}

	public Integer getRooms() {
		return rooms;
	}

	public void setRooms(Integer rooms) {
		this.rooms = rooms;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBuildingCard() {
		return buildingCard;
	}

	public void setBuildingCard(String buildingCard) {
		this.buildingCard = buildingCard;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public List<BuildingContactVo> getBuildingContactVos() {
		return buildingContactVos;
	}

	public void setBuildingContactVos(List<BuildingContactVo> buildingContactVos) {
		this.buildingContactVos = buildingContactVos;
	}

	public List<BuildingConfigureSettingVo> getConfigureSettingVos() {
		return configureSettingVos;
	}

	public void setConfigureSettingVos(List<BuildingConfigureSettingVo> configureSettingVos) {
		this.configureSettingVos = configureSettingVos;
	}
}
