/*
 * Holds one training-date record bound from JSON by the capitalised field names ("Id",
 * "NoofPresent", "Status", "TrainerId", "TrainingDate", "TrainingId"). All values are Strings, and
 * keys the JSON lacks stay null. Unknown keys are ignored, and the accessors only serve app code.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrainingDateResponse {
    private String Id;
    /**
     * NoofPresent is a String, so a count such as 12 arrives as "12" and must be parsed before any
     * arithmetic. It is null when absent.
     */
    private String NoofPresent;
    /**
     * Status is kept as raw text. No set of allowed values is enforced here.
     */
    private String Status;
    private String TrainerId;
    private String TrainingDate;
    private String TrainingId;

    public String getId() {
        return Id;
    }

    public String getNoofPresent() {
        return NoofPresent;
    }

    public String getStatus() {
        return Status;
    }

    public String getTrainerId() {
        return TrainerId;
    }

    public String getTrainingDate() {
        return TrainingDate;
    }

    public String getTrainingId() {
        return TrainingId;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setNoofPresent(String noofPresent) {
        NoofPresent = noofPresent;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setTrainerId(String trainerId) {
        TrainerId = trainerId;
    }

    public void setTrainingDate(String trainingDate) {
        TrainingDate = trainingDate;
    }

    public void setTrainingId(String trainingId) {
        TrainingId = trainingId;
    }
}
