/*
 * Holds the fields that are bound to JSON through their names: "AppVersion" and "DeviceType"
 * capitalised, and "deviceId", "trainerId", "trainingId" and "trainingdate" in lower camel case.
 * Unknown keys are dropped, every value is a String, and unset ones serialize as null.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartTraining {
    private String AppVersion;
    private String DeviceType;
    /**
     * deviceId is a separate key from DeviceType. The two differ in case and are bound
     * independently.
     */
    private String deviceId;
    private String trainerId;
    private String trainingId;
    /**
     * Bound under the lowercase key "trainingdate" as a plain string. No date format is enforced
     * here.
     */
    private String trainingdate;

    public String getAppVersion() {
        return AppVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getTrainerId() {
        return trainerId;
    }

    public String getTrainingId() {
        return trainingId;
    }

    public String getTrainingdate() {
        return trainingdate;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }

    public void setTrainingdate(String trainingdate) {
        this.trainingdate = trainingdate;
    }
}
