/*
 * Holds four string request fields (app version, device type, a date-time value and a trainer id)
 * that Jackson maps to JSON through the fields themselves, ignoring unknown keys.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpcominTrainingInput {

    /**
     * JSON keys follow the field spelling, so this request sends "AppVersion" and "DeviceType"
     * capitalized but "dateTime" and "trainerId" in camel case. The format of dateTime is not
     * checked here.
     */
    private String AppVersion;
    private String DeviceType;
    private String dateTime;
    private String trainerId;

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getTrainerId() {
        return trainerId;
    }

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }
}
