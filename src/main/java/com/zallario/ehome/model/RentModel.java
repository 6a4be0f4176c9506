/*
 * Serializable row of the local "rent" table, mapped by the xUtils annotations. It holds a key id,
 * the house and building ids, the room code and floor, the renter's name and phone, and the last
 * rent time.
 */
package com.zallario.ehome.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "rent")
public class RentModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The table key id is separate from houseId; the two are set independently.
	 */
	@Id(column = "id")
	private Integer id;
	private Integer houseId;
	private Integer buildingId;
	private String code;
	/**
	 * floor is a primitive int, so a row that never set it reads 0 rather than null, unlike the
	 * Integer ids.
	 */
	private int floor;
	private String renterName;
	private String renterPhone;
	// epoch ms
	private Long lastRentTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getHouseId() {
		return houseId;
	}

	public void setHouseId(Integer houseId) {
		this.houseId = houseId;
	}

	public Integer getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(Integer buildingId) {
		this.buildingId = buildingId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String getRenterName() {
		return renterName;
	}

	public void setRenterName(String renterName) {
		this.renterName = renterName;
	}

	public String getRenterPhone() {
		return renterPhone;
	}

	public void setRenterPhone(String renterPhone) {
		this.renterPhone = renterPhone;
	}

	public Long getLastRentTime() {
		return lastRentTime;
	}

	public void setLastRentTime(Long lastRentTime) {
		this.lastRentTime = lastRentTime;
	}
}
