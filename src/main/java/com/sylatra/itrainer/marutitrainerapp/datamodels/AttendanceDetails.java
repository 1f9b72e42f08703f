/*
 * Holds one nominee's attendance for a training date in the upload body. Jackson serializes the
 * private fields directly; the setters exist only for app code.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One attendance row of SaveAttendance.userdetails. Keys are the field names as spelled.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttendanceDetails {
    /**
     * The lower-case key trainingdate is sent exactly as the field is spelled.
     */
    private String trainingdate;
    private String mspin;
    private String attendance;
    private String nomineeId;
    private String signature;
    /**
     * Sent next to signature as its own key; both are set separately by callers.
     */
    private String fileName;

    public void setTrainingdate(String trainingdate) {
        this.trainingdate = trainingdate;
    }

    public void setMspin(String mspin) {
        this.mspin = mspin;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public void setNomineeId(String nomineeId) {
        this.nomineeId = nomineeId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
