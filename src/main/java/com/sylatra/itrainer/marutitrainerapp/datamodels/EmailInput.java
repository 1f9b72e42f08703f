/*
 * Holds a training id and an email address for the send request. Jackson writes the private fields
 * directly under their own names.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request body of SendEmail. Keys are the field names as spelled.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailInput {
    private String trainingId;
    private String email;
    /**
     * Capitalised keys here mix with lower-case ones in the same body.
     */
    private String AppVersion;
    private String DeviceType;

    public void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }
}
