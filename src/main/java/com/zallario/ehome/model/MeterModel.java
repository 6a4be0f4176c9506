/*
 * Stores one house meter record: building, house, code, name and floor, plus current scale, last
 * scale, last price and last time for both water and power. The xUtils database annotations map it
 * to the "meter" table, with id as the key column. It is Serializable with a fixed version id.
 * Scales and times are strings while prices are primitive doubles, so a new object has null scales
 * and times but prices of 0.0.
 */
package com.zallario.ehome.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="meter")
public class MeterModel implements Serializable {

    /**
     * A fixed serial version id lets serialized instances still load after compatible field
     * changes. Changing this number makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 2472948846293036319L;

    /**
     * Marks id as the key column of the meter table. As an Integer, it is null until assigned.
     */
    @Id(column="id")
	private Integer id;
	private Integer buildingId;
	private Integer houseId;
	private String code;
	private String name;
	private Integer floor;

    private String waterScale;
	private String waterLastScale;
	/**
	 * Because this is a primitive double, a missing price cannot be told apart from a real price
	 * of 0.0, whereas the string fields beside it can be null.
	 */
	private double waterLastPrice;
	private String waterLastTime;

    private String powerScale;
	private String powerLastScale;
	private double powerLastPrice;
	private String powerLastTime;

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

    public Integer getHouseId() {
        return houseId;
    }

    public void setHouseId(Integer houseId) {
        this.houseId = houseId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getWaterLastScale() {
        return waterLastScale;
    }

    public void setWaterLastScale(String waterLastScale) {
        this.waterLastScale = waterLastScale;
    }

    public double getWaterLastPrice() {
        return waterLastPrice;
    }

    public void setWaterLastPrice(double waterLastPrice) {
        this.waterLastPrice = waterLastPrice;
    }

    public String getWaterLastTime() {
        return waterLastTime;
    }

    public void setWaterLastTime(String waterLastTime) {
        this.waterLastTime = waterLastTime;
    }

    public String getPowerLastScale() {
        return powerLastScale;
    }

    public void setPowerLastScale(String powerLastScale) {
        this.powerLastScale = powerLastScale;
    }

    public double getPowerLastPrice() {
        return powerLastPrice;
    }

    public void setPowerLastPrice(double powerLastPrice) {
        this.powerLastPrice = powerLastPrice;
    }

    public String getPowerLastTime() {
        return powerLastTime;
    }

    public void setPowerLastTime(String powerLastTime) {
        this.powerLastTime = powerLastTime;
    }

    public String getWaterScale() {
        return waterScale;
    }

    public void setWaterScale(String waterScale) {
        this.waterScale = waterScale;
    }

    public String getPowerScale() {
        return powerScale;
    }

    public void setPowerScale(String powerScale) {
        this.powerScale = powerScale;
    }
}
