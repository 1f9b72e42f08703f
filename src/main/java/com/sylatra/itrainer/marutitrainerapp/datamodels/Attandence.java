package com.sylatra.itrainer.marutitrainerapp.datamodels;

import java.io.Serializable;

/**
 * One nominee on one training day, as kept in Tbl_Attandence: attendence is "P", "A" or "",
 * signature the path of the signature image, date dd/MM/yyyy and day "DayN". Local only.
 */
public class Attandence implements Serializable {
    private String attendence;
    private String signature;
    private String nominneId;
    private String trainingId;
    private String mspin;
    private String date;
    private String day;

    public String getAttendence() {
        return attendence;
    }

    public void setAttendence(String attendence) {
        this.attendence = attendence;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNominneId() {
        return nominneId;
    }

    public void setNominneId(String nominneId) {
        this.nominneId = nominneId;
    }

    public String getTrainingId() {
        return trainingId;
    }

    public void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }

    public String getMspin() {
        return mspin;
    }

    public void setMspin(String mspin) {
        this.mspin = mspin;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
