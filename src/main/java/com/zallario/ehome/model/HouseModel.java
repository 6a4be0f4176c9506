/*
 * Maps one row of the local house table, keyed by the @Id column id, and describes one house. It
 * holds the house's ids, floor and code, and its status and type codes, each paired with a display
 * text. It also holds the area, the renter's details, rent and bail, the lease dates and two meter
 * numbers. It is Serializable, and so are FeeModel and HouseConfigureSettingVo, so the whole
 * object graph can be written out.
 */
package com.zallario.ehome.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "house")
public class HouseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id(column = "id")
	private Integer id;
	private Integer houseId;
	private Integer buildingId;
	/**
	 * A primitive int, so an unset floor reads as 0 rather than null.
	 */
	private int floor;
	private String code;
	// "3" = rented
	private String status;
	/**
	 * Each Display field holds the text shown for the code beside it. The two are set separately,
	 * and nothing here keeps them in step.
	 */
	private String statusDisplay;
	// size, toward, decoration: type codes (SysTypeVo.typeCode)
	private String size;
	private String sizeDisplay;
	private String toward;
	private String towardDisplay;
	private String decoration;
	private String decorationDisplay;
	/**
	 * Integer, so area is a whole number and is null until set.
	 */
	private Integer area;
	private String renterName;
	private String phone;
	private String idCard;
	/**
	 * rent and bail are Double and may be null.
	 */
	private Double rent;
	private Double bail;
	// epoch ms
	private Long beginDt;
	private Long endDt;
	/**
	 * Primitive ints, so a house without readings reports 0 for both.
	 */
	private int waterNumber;
	private int powerNumber;
	// From the server only; not table columns.
	private List<HouseConfigureSettingVo> configureSettingVos;
	/**
	 * Starts as an empty ArrayList, so getHouseCustomCostVos returns a list unless a setter passes
	 * null. configureSettingVos has no initializer and is null until set.
	 */
	private List<FeeModel> houseCustomCostVos = new ArrayList<FeeModel>();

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

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDisplay() {
		return statusDisplay;
	}

	public void setStatusDisplay(String statusDisplay) {
		this.statusDisplay = statusDisplay;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSizeDisplay() {
		return sizeDisplay;
	}

	public void setSizeDisplay(String sizeDisplay) {
		this.sizeDisplay = sizeDisplay;
	}

	public String getToward() {
		return toward;
	}

	public void setToward(String toward) {
		this.toward = toward;
	}

	public String getTowardDisplay() {
		return towardDisplay;
	}

	public void setTowardDisplay(String towardDisplay) {
		this.towardDisplay = towardDisplay;
	}

	public String getDecoration() {
		return decoration;
	}

	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}

	public String getDecorationDisplay() {
		return decorationDisplay;
	}

	public void setDecorationDisplay(String decorationDisplay) {
		this.decorationDisplay = decorationDisplay;
	}

	public Integer getArea() {
		return area;
	}

	public void setArea(Integer area) {
		this.area = area;
	}

	public String getRenterName() {
		return renterName;
	}

	public void setRenterName(String renterName) {
		this.renterName = renterName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public Double getRent() {
		return rent;
	}

	public void setRent(Double rent) {
		this.rent = rent;
	}

	public Double getBail() {
		return bail;
	}

	public void setBail(Double bail) {
		this.bail = bail;
	}

	public Long getBeginDt() {
		return beginDt;
	}

	public void setBeginDt(Long beginDt) {
		this.beginDt = beginDt;
	}

	public Long getEndDt() {
		return endDt;
	}

	public void setEndDt(Long endDt) {
		this.endDt = endDt;
	}

	public int getWaterNumber() {
		return waterNumber;
	}

	public void setWaterNumber(int waterNumber) {
		this.waterNumber = waterNumber;
	}

	public int getPowerNumber() {
		return powerNumber;
	}

	public void setPowerNumber(int powerNumber) {
		this.powerNumber = powerNumber;
	}

	public List<HouseConfigureSettingVo> getConfigureSettingVos() {
		return configureSettingVos;
	}

	public void setConfigureSettingVos(List<HouseConfigureSettingVo> configureSettingVos) {
		this.configureSettingVos = configureSettingVos;
	}

	/**
	 * Returns the field itself, so adding to the result changes this model's list.
	 */
	public List<FeeModel> getHouseCustomCostVos() {
		return houseCustomCostVos;
	}

	public void setHouseCustomCostVos(List<FeeModel> houseCustomCostVos) {
		this.houseCustomCostVos = houseCustomCostVos;
	}
}
