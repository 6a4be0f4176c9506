/*
 * Carries one water meter reading entirely as strings: building and house ids, the last scale, the
 * current scale, a price, the reading time and the last time. Nothing is parsed or checked, so
 * every value keeps whatever text form it arrived in.
 */
package com.zallario.ehome.model;

public class HttpWaterMetal {
    private String buildingId;
    private String houseId;
    /**
     * Both scales are strings, so computing usage requires the caller to parse them. A null or
     * non-numeric value is stored unchanged.
     */
    private String waterLastScale;
    private String waterScale;
    private String waterPrice;
    private String meterReadingTime;
    /**
     * Unlike the power reading class, the last reading time is declared after the reading time
     * rather than next to the last scale, and toString follows that order.
     */
    private String waterLastTime;

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getWaterLastScale() {
        return waterLastScale;
    }

    public void setWaterLastScale(String waterLastScale) {
        this.waterLastScale = waterLastScale;
    }

    public String getWaterScale() {
        return waterScale;
    }

    public void setWaterScale(String waterScale) {
        this.waterScale = waterScale;
    }

    public String getWaterPrice() {
        return waterPrice;
    }

    public void setWaterPrice(String waterPrice) {
        this.waterPrice = waterPrice;
    }

    public String getMeterReadingTime() {
        return meterReadingTime;
    }

    public void setMeterReadingTime(String meterReadingTime) {
        this.meterReadingTime = meterReadingTime;
    }

    public String getWaterLastTime() {
        return waterLastTime;
    }

    public void setWaterLastTime(String waterLastTime) {
        this.waterLastTime = waterLastTime;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, with null fields written as "null".
        return "HttpWaterMetal [buildingId=" + buildingId + ", houseId=" + houseId + ", waterLastScale="
                + waterLastScale + ", waterScale=" + waterScale + ", waterPrice=" + waterPrice + ", meterReadingTime="
                + meterReadingTime + ", waterLastTime=" + waterLastTime + "]";
    }
}
