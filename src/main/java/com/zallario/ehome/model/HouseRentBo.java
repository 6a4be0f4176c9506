/*
 * Bundles a rental record with a list of house meter entries and two meter numbers. None of the
 * four fields has a default, so each is null until set.
 */
package com.zallario.ehome.model;

import java.util.List;

public class HouseRentBo {
    private HouseRentVo houseRentVo;
    private List<HouseMeterVo> houseMeterList;
    /**
     * waterNumber and powerNumber are held apart from houseRentVo and the meter list, and nothing
     * here keeps them in step with either.
     */
    private Integer waterNumber;
    private Integer powerNumber;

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

    public HouseRentVo getHouseRentVo() {
        return houseRentVo;
    }

    public void setHouseRentVo(HouseRentVo houseRentVo) {
        this.houseRentVo = houseRentVo;
    }

    public List<HouseMeterVo> getHouseMeterList() {
        return houseMeterList;
    }

    public void setHouseMeterList(List<HouseMeterVo> houseMeterList) {
        this.houseMeterList = houseMeterList;
    }
}
