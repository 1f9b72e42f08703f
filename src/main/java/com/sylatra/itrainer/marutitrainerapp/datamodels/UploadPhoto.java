/*
 * Holds one photo upload request: the photo and its file name as strings, the capture and training
 * dates, the trainer and training ids, and the app version and device type. Jackson maps it to
 * JSON through the fields, skipping unknown keys on input.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Because getters and setters are hidden from Jackson, the accessors below serve app code only.
 * The JSON shape comes from the eight fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadPhoto {
    private String AppVersion;
    private String DeviceType;

    /**
     * The date fields are plain strings, so whatever format the caller sets is sent unchanged.
     * Nothing here checks that captureddate and trainingdate agree.
     */
    private String captureddate;
    private String fileName;
    private String photo;
    private String trainerId;
    private String trainingId;
    private String trainingdate;

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getCaptureddate() {
        return captureddate;
    }

    public void setCaptureddate(String captureddate) {
        this.captureddate = captureddate;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTrainerId() {
        return trainerId;
    }

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public String getTrainingId() {
        return trainingId;
    }

    public void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }

    public String getTrainingdate() {
        return trainingdate;
    }

    public void setTrainingdate(String trainingdate) {
        this.trainingdate = trainingdate;
    }
}
