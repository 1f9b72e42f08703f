/*
 * Holds the fields that are bound to JSON through their names: "AppVersion" and "DeviceType"
 * capitalised, "mspin" and "trainingId" in lower case. Unknown keys are skipped. Values are
 * Strings and serialize as null when unset, since Jackson writes the fields directly and ignores
 * the accessors.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MsinDetailsInput {
    private String AppVersion;
    private String DeviceType;
    /**
     * Bound to the key "mspin". The value is taken as an opaque string and is not validated here.
     */
    private String mspin;
    private String trainingId;

    public String getAppVersion() {
        return AppVersion;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getMspin() {
        return mspin;
    }

    public String getTrainingId() {
        return trainingId;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public void setMspin(String mspin) {
        this.mspin = mspin;
    }

    public void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }
}
