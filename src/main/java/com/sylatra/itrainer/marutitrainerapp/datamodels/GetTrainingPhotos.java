/*
 * Holds one photo record for JSON binding. Jackson matches keys to the capitalised field names
 * ("Id", "Photo", "TrainerId", "TrainingDate", "TrainingDay", "TrainingId") and skips unknown
 * keys. Every value is a String, and any key left out stays null. The getters and setters only
 * serve app code, because Jackson is set to ignore them.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTrainingPhotos {
    private String Id;
    /**
     * Photo is kept as the raw string from the JSON. Nothing here decodes or checks it.
     */
    private String Photo;
    private String TrainerId;
    /**
     * TrainingDate and TrainingDay are plain strings. No date parsing happens here, so their
     * format is whatever the JSON carries.
     */
    private String TrainingDate;
    private String TrainingDay;
    private String TrainingId;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getTrainerId() {
        return TrainerId;
    }

    public void setTrainerId(String trainerId) {
        TrainerId = trainerId;
    }

    public String getTrainingDate() {
        return TrainingDate;
    }

    public void setTrainingDate(String trainingDate) {
        TrainingDate = trainingDate;
    }

    public String getTrainingDay() {
        return TrainingDay;
    }

    public void setTrainingDay(String trainingDay) {
        TrainingDay = trainingDay;
    }

    public String getTrainingId() {
        return TrainingId;
    }

    public void setTrainingId(String trainingId) {
        TrainingId = trainingId;
    }
}
