/*
 * Jackson fills the capitalised fields straight from the reply keys, with no setters. The getters
 * return them unchanged, so a key missing from the reply reads as null.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One element of the GetTrainingAttendance reply. TrainingDate is month-first date-time and
 * Signature the server file name.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAttendanceResponse {
    private String TrainingId;
    private String NomineeId;
    private String Mspin;
    /**
     * The key must be spelled Attendence to match; a differently spelled key would be ignored and
     * leave this null.
     */
    private String Attendence;
    private String Signature;
    private String TrainingDate;

    public String getTrainingId() {
        return TrainingId;
    }

    public String getNomineeId() {
        return NomineeId;
    }

    public String getMspin() {
        return Mspin;
    }

    public String getAttendence() {
        return Attendence;
    }

    public String getSignature() {
        return Signature;
    }

    public String getTrainingDate() {
        return TrainingDate;
    }
}
