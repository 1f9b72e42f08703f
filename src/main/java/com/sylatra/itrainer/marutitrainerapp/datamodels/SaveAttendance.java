/*
 * Holds an attendance submission for JSON binding. Header strings ("AppVersion", "DeviceType",
 * "trainerId", "trainingId", "trainingdate") sit next to a "userdetails" array of
 * AttendanceDetails entries. Jackson reads the fields directly. Unknown keys are ignored, and
 * missing strings stay null.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveAttendance {
    private String AppVersion;
    private String DeviceType;
    private String trainerId;
    private String trainingId;
    /**
     * The key is "trainingdate", all in lower case, unlike "TrainingDate" in the response classes.
     * It is a plain string with no date parsing.
     */
    private String trainingdate;
    /**
     * Starts as an empty ArrayList, so an object built without "userdetails" serializes an empty
     * array instead of null. An explicit null from JSON or setUserdetails replaces it.
     */
    private List<AttendanceDetails> userdetails = new ArrayList<>();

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

    public String getTrainingdate() {
        return trainingdate;
    }

    /**
     * Returns the stored list itself, so adding to it changes what this object serializes.
     */
    public List<AttendanceDetails> getUserdetails() {
        return userdetails;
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

    public void setTrainingdate(String trainingdate) {
        this.trainingdate = trainingdate;
    }

    public void setUserdetails(List<AttendanceDetails> userdetails) {
        this.userdetails = userdetails;
    }
}
