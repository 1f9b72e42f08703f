/*
 * Holds the final-score submission for JSON binding: header strings plus a "userdetails" array of
 * MarksDetails, one per nominee. Keys follow the field names exactly, mixing "AppVersion" and
 * "DeviceType" with lower camel keys such as "calenderId", "prgId" and "signature". Unknown keys
 * are dropped, and strings left unset serialize as null. Jackson uses the fields, so the accessors
 * only matter to app code.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveFinalScore {
    private String AppVersion;
    /**
     * The JSON key is spelled "calenderId" as the field is. Renaming the field would change the
     * key.
     */
    private String calenderId;
    private String DeviceType;
    private String feedback;
    private String fileName;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Declared after its accessors, and still bound under the key "signature". The value is kept
     * as an opaque string.
     */
    private String signature;
    private String prgId;
    private String trainerId;
    private String trainingId;
    /**
     * Initialised to an empty list, so a submission with no nominees serializes "userdetails" as
     * []. A null from setUserdetails or from JSON replaces it.
     */
    private List<MarksDetails> userdetails = new ArrayList<>();

    public String getAppVersion() {
        return AppVersion;
    }

    public String getCalenderId() {
        return calenderId;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPrgId() {
        return prgId;
    }

    public String getTrainerId() {
        return trainerId;
    }

    public String getTrainingId() {
        return trainingId;
    }

    /**
     * Returns the live list. Callers can fill it with MarksDetails in place instead of calling
     * setUserdetails.
     */
    public List<MarksDetails> getUserdetails() {
        return userdetails;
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

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPrgId(String prgId) {
        this.prgId = prgId;
    }

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }

    public void setUserdetails(List<MarksDetails> userdetails) {
        this.userdetails = userdetails;
    }
}
