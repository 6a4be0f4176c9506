/*
 * Holds one fee setup tagged with building and house ids: per-unit rates for water, power, network
 * and TV, flat cleaning and management fees, a rent day, two method codes and two meter numbers.
 * Every field is a boxed type behind a plain getter and setter, so any value can be null. Nothing
 * here checks ranges or signs, or whether the ids point to a real building or house.
 */
package com.zallario.ehome.model;

public class FeeSettingVo {
    private Integer id;
    private Integer buildingId;
    /**
     * houseId sits next to buildingId with no rule tying them together. A caller can fill either,
     * both or neither, and this class keeps whichever combination it is given.
     */
    private Integer houseId;
    private Double waterRate;
    private Double powerRate;
    private Double networkRate;
    private Double tvRate;
    private Double cleaningFee;
    private Double managementFee;
    /**
     * rentDay is an Integer with no bounds check, so values such as 0 or 31 pass through
     * unchanged. Any day-of-month rule belongs to the code that reads it.
     */
    private Integer rentDay;
    /**
     * payMethod and bailMethod are bare integer codes, and this class defines no constants for
     * them.
     */
    private Integer payMethod;
    private Integer bailMethod;
    private Integer waterNumber;
    private Integer powerNumber;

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

    public Double getWaterRate() {
        return waterRate;
    }

    public void setWaterRate(Double waterRate) {
        this.waterRate = waterRate;
    }

    public Double getPowerRate() {
        return powerRate;
    }

    public void setPowerRate(Double powerRate) {
        this.powerRate = powerRate;
    }

    public Double getNetworkRate() {
        return networkRate;
    }

    public void setNetworkRate(Double networkRate) {
        this.networkRate = networkRate;
    }

    public Double getTvRate() {
        return tvRate;
    }

    public void setTvRate(Double tvRate) {
        this.tvRate = tvRate;
    }

    public Double getCleaningFee() {
        return cleaningFee;
    }

    public void setCleaningFee(Double cleaningFee) {
        this.cleaningFee = cleaningFee;
    }

    public Double getManagementFee() {
        return managementFee;
    }

    public void setManagementFee(Double managementFee) {
        this.managementFee = managementFee;
    }

    public Integer getRentDay() {
        return rentDay;
    }

    public void setRentDay(Integer rentDay) {
        this.rentDay = rentDay;
    }

    public Integer getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(Integer payMethod) {
        this.payMethod = payMethod;
    }

    public Integer getBailMethod() {
        return bailMethod;
    }

    public void setBailMethod(Integer bailMethod) {
        this.bailMethod = bailMethod;
    }

    public Integer getWaterNumber() {
        return waterNumber;
    }

    public void setWaterNumber(Integer waterNumber) {
        this.waterNumber = waterNumber;
    }

    public Integer getPowerNumber() {
        return powerNumber;
    }

    public void setPowerNumber(Integer powerNumber) {
        this.powerNumber = powerNumber;
    }
}
