/*
 * Holds feedback, a signature string and a training id for JSON binding, under the keys
 * "Feedback", "Signature" and "TrainingId". Unknown keys are skipped, and missing values stay
 * null.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrainerSignature {

    private String Feedback;
    /**
     * The signature is held as an opaque string with no decoding. Its key is "Signature",
     * capitalised, unlike "signature" in SaveFinalScore.
     */
    private String Signature;
    private String TrainingId;


    public String getFeedback() {
        return Feedback;
    }

    public void setFeedback(String feedback) {
        Feedback = feedback;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public String getTrainingId() {
        return TrainingId;
    }

    public void setTrainingId(String trainingId) {
        TrainingId = trainingId;
    }
}
