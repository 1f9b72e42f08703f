/*
 * Holds one nominee's score record for JSON binding, with keys matched to the capitalised field
 * names, such as "PreTestScore" or "DebitFlag". Scores, rating and flags are all Strings, so any
 * numeric or yes/no meaning must be parsed by the caller. Unknown keys are ignored, and missing
 * ones leave the field null. Jackson uses the fields directly and bypasses the accessors.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTrainingScore {
    /**
     * DebitFlag and HandoutsReceivedFlag are strings rather than booleans, so they keep whatever
     * text the JSON sends.
     */
    private String DebitFlag;
    private String HandoutsReceivedFlag;
    private String NomineeFeedback;

    public String getNomineeId() {
        return NomineeId;
    }

    public void setNomineeId(String nomineeId) {
        NomineeId = nomineeId;
    }

    /**
     * Declared below its accessors but still bound under the key "NomineeId". Declaration order
     * does not matter to Jackson.
     */
    private String NomineeId;
    /**
     * A score of "72" stays the string "72". Callers comparing scores need Integer.parseInt or
     * similar, and must handle null when the key is absent.
     */
    private String PostTestScore;
    private String PreTestScore;
    private String Rating;
    private String ScoreId;

    public String getDebitFlag() {
        return DebitFlag;
    }

    public void setDebitFlag(String debitFlag) {
        DebitFlag = debitFlag;
    }

    public String getHandoutsReceivedFlag() {
        return HandoutsReceivedFlag;
    }

    public void setHandoutsReceivedFlag(String handoutsReceivedFlag) {
        HandoutsReceivedFlag = handoutsReceivedFlag;
    }

    public String getNomineeFeedback() {
        return NomineeFeedback;
    }

    public void setNomineeFeedback(String nomineeFeedback) {
        NomineeFeedback = nomineeFeedback;
    }

    public String getPostTestScore() {
        return PostTestScore;
    }

    public void setPostTestScore(String postTestScore) {
        PostTestScore = postTestScore;
    }

    public String getPreTestScore() {
        return PreTestScore;
    }

    public void setPreTestScore(String preTestScore) {
        PreTestScore = preTestScore;
    }

    public String getRating() {
        return Rating;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    public String getScoreId() {
        return ScoreId;
    }

    public void setScoreId(String scoreId) {
        ScoreId = scoreId;
    }
}
