/*
 * Groups the rent models that share one floor number. The list starts null, and getRentModels
 * returns the exact list given to setRentModels.
 */
package com.zallario.ehome.model;

import java.util.List;

public class RentModelBo {

    private Integer floor;
    private List<RentModel> rentModels;

    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public List<RentModel> getRentModels() {
        return rentModels;
    }

    public void setRentModels(List<RentModel> rentModels) {
        this.rentModels = rentModels;
    }
}
