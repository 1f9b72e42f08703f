/*
 * Holds the fields that are bound to JSON through their names, under the keys "AppVersion",
 * "DeviceType", "trainerId" and "trainingId". Unknown keys are dropped, values are Strings, and
 * any that are unset serialize as null.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrainingInput {
    private String AppVersion;
    private String DeviceType;
    /**
     * The key is the lower camel "trainerId", unlike "TrainerId" in TrainingDetailsInput, because
     * each class's field name is its key.
     */
    private String trainerId;
    private String trainingId;

    public String getAppVersion() {
        return AppVersion;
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

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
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
}
