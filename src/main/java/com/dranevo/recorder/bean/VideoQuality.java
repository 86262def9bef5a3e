/*
 * Names three quality levels, each with a type code 1 to 3 and a value that falls as the type
 * rises: 40, 35, 30.
 */
package com.dranevo.recorder.bean;

public enum VideoQuality {

    low(1, 40),
    middle(2, 35),
    high(3, 30);


    private Integer qualityType;

    private Integer qualityValue;

    VideoQuality(Integer qualityType, Integer qualityValue) {
        this.qualityType = qualityType;
        this.qualityValue = qualityValue;
    }


    public Integer getQualityType() {
        return qualityType;
    }

    public Integer getQualityValue() {
        return qualityValue;
    }

    /**
     * Setters change the shared enum constant, so a new value is seen by every user of that level.
     */
    public void setQualityType(Integer qualityType) {
        this.qualityType = qualityType;
    }

    public void setQualityValue(Integer qualityValue) {
        this.qualityValue = qualityValue;
    }
}
