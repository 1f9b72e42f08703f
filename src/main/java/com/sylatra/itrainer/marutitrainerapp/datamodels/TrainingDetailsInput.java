/*
 * Holds the fields that are bound to JSON through their names: "AppVersion", "DeviceType", "PrgId"
 * and "TrainerId" capitalised, and "calenderId" and "trainingId" in lower camel case. Unknown keys
 * are ignored, and unset strings serialize as null. Jackson ignores the accessors, so a getter's
 * name never sets the key.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrainingDetailsInput {
    private String AppVersion;
    /**
     * Spelled "calenderId", the same key as in SaveFinalScore.
     */
    private String calenderId;
    private String DeviceType;
    /**
     * The key here is "PrgId" and "TrainerId" with capitals, while SaveFinalScore and
     * TrainingInput use "prgId" and "trainerId". The exact case must match what the other side
     * expects.
     */
    private String PrgId;
    private String TrainerId;
    private String trainingId;

    public String getAppVersion() {
        return AppVersion;
    }

    public String getCalenderId() {
        return calenderId;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getPrgId() {
        return PrgId;
    }

    public String getTrainerId() {
        return TrainerId;
    }

    public String getTrainingId() {
        return trainingId;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setCalenderId(String calenderId) {
        this.calenderId = calenderId;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public void setPrgId(String prgId) {
        PrgId = prgId;
    }

    public void setTrainerId(String trainerId) {
        TrainerId = trainerId;
    }

    public void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }
}
