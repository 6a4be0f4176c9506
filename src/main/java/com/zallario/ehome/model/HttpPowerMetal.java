/*
 * Carries one power meter reading entirely as strings: building and house ids, the last scale and
 * time, the current scale, a price and the reading time. No field is parsed or validated, so
 * numbers and times keep whatever text form they arrived in.
 */
package com.zallario.ehome.model;

public class HttpPowerMetal {

    private String buildingId;
    private String houseId;
    /**
     * Last and current scale are both strings, so any usage figure must be parsed by the caller. A
     * null or non-numeric value is stored unchanged.
     */
    private String powerLastScale;
    private String powerLastTime;
    private String powerScale;
    private String powerPrice;
    private String meterReadingTime;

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

    public String getPowerLastScale() {
        return powerLastScale;
    }

    public void setPowerLastScale(String powerLastScale) {
        this.powerLastScale = powerLastScale;
    }

    public String getPowerLastTime() {
        return powerLastTime;
    }

    public void setPowerLastTime(String powerLastTime) {
        this.powerLastTime = powerLastTime;
    }

    public String getPowerScale() {
        return powerScale;
    }

    public void setPowerScale(String powerScale) {
        this.powerScale = powerScale;
    }

    public String getPowerPrice() {
        return powerPrice;
    }

    public void setPowerPrice(String powerPrice) {
        this.powerPrice = powerPrice;
    }

    public String getMeterReadingTime() {
        return meterReadingTime;
    }

    public void setMeterReadingTime(String meterReadingTime) {
        this.meterReadingTime = meterReadingTime;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, with null fields written as "null".
        return "HttpPowerMetal [buildingId=" + buildingId + ", houseId=" + houseId + ", powerLastScale="
                + powerLastScale + ", powerLastTime=" + powerLastTime + ", powerScale=" + powerScale + ", powerPrice="
                + powerPrice + ", meterReadingTime=" + meterReadingTime + "]";
    }
}
