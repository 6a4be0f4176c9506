package com.zallario.ehome.model;

/** Only named as the element type of HouseRentBo.houseMeterList; no members are used. */
public class HouseMeterVo {
}
