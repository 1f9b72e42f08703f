/*
 * Describes one training record as received in JSON: program, venue, dates, trainer, seats, status
 * and related ids, all kept as strings. Jackson fills the fields directly and skips keys it does
 * not know. The class is Serializable, so a record can be stored or passed with Java
 * serialization.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * With field visibility ANY and getter and setter visibility NONE, Jackson binds JSON keys to the
 * exact field names. The capitalized names here, such as "CalndrId", "Rofrmdate" and "TotalSeats",
 * are the wire keys, so renaming a field changes which key is read, while the accessors below play
 * no part in binding.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrainingResponse implements Serializable{

    /**
     * Each field below is a String, even TotalSeats and the two date fields, so any numeric or
     * date comparison needs parsing by the caller. A key missing from the JSON leaves its field
     * null.
     */
    private String Agency;
    private String Batch;
    private String CalndrId;
    private String Channel;
    private String City;
    private String Feedback;
    private String PrgId;
    private String PrgName;
    private String PrgVenue;
    private String Rofrmdate;
    private String Rotodate;
    private String Status;
    private String TotalSeats;
    private String Trainer;
    private String TrainerId;
    /**
     * TrainingId is capitalized here, while the request classes use "trainingId", so the same
     * value travels under two key spellings.
     */
    private String TrainingId;
    private String Type;

    public String getAgency() {
        return Agency;
    }

    public void setAgency(String agency) {
        Agency = agency;
    }

    public String getBatch() {
        return Batch;
    }

    public void setBatch(String batch) {
        Batch = batch;
    }

    public String getCalndrId() {
        return CalndrId;
    }

    public void setCalndrId(String calndrId) {
        CalndrId = calndrId;
    }

    public String getChannel() {
        return Channel;
    }

    public void setChannel(String channel) {
        Channel = channel;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getFeedback() {
        return Feedback;
    }

    public void setFeedback(String feedback) {
        Feedback = feedback;
    }

    public String getPrgId() {
        return PrgId;
    }

    public void setPrgId(String prgId) {
        PrgId = prgId;
    }

    public String getPrgName() {
        return PrgName;
    }

    public void setPrgName(String prgName) {
        PrgName = prgName;
    }

    public String getPrgVenue() {
        return PrgVenue;
    }

    public void setPrgVenue(String prgVenue) {
        PrgVenue = prgVenue;
    }

    public String getRofrmdate() {
        return Rofrmdate;
    }

    public void setRofrmdate(String rofrmdate) {
        Rofrmdate = rofrmdate;
    }

    public String getRotodate() {
        return Rotodate;
    }

    public void setRotodate(String rotodate) {
        Rotodate = rotodate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTotalSeats() {
        return TotalSeats;
    }

    public void setTotalSeats(String totalSeats) {
        TotalSeats = totalSeats;
    }

    public String getTrainer() {
        return Trainer;
    }

    public void setTrainer(String trainer) {
        Trainer = trainer;
    }

    public String getTrainerId() {
        return TrainerId;
    }

    public void setTrainerId(String trainerId) {
        TrainerId = trainerId;
    }

    public String getTrainingId() {
        return TrainingId;
    }

    public void setTrainingId(String trainingId) {
        TrainingId = trainingId;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
