/*
 * Asks the server to end a training for one trainer and date. Jackson serializes the fields as
 * spelled, and only setters are provided.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request body of EndTraining. Keys are the field names as spelled.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndTraining {
    private String AppVersion;
    private String DeviceType;
    private String trainerId;
    private String trainingId;
    /**
     * The key is trainingdate in lower case, unlike the capitalised AppVersion and DeviceType in
     * the same body.
     */
    private String trainingdate;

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

    public void setTrainingdate(String trainingdate) {
        this.trainingdate = trainingdate;
    }
}
