/*
 * Groups the house models that share one floor number. The list starts null, and the getter
 * returns the same list the setter received.
 */
package com.zallario.ehome.model;

import java.util.List;

public class HouseModelBo {
    private Integer floor;
    private List<HouseModel> houseModels;

    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public List<HouseModel> getHouseModels() {
        return houseModels;
    }

    public void setHouseModels(List<HouseModel> houseModels) {
        this.houseModels = houseModels;
    }
}
