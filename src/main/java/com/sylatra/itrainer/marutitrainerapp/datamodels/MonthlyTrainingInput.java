/*
 * Asks the server for one trainer's trainings in a date range. Jackson serializes the private
 * fields under their own names, and only setters are provided.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request body of MonthlyTrainings; fromDate and toDate are dd/MM/yyyy.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonthlyTrainingInput {
    private String trainerId;
    /**
     * Uses the same dd/MM/yyyy text as toDate; nothing here checks the format or the order of the
     * two dates.
     */
    private String fromDate;
    private String toDate;
    private String AppVersion;
    private String DeviceType;

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }
}
