/*
 * Holds one nominee's marks and flags, and is the element type of the userdetails list in
 * SaveFinalScore. Jackson binds the lowercase field names exactly, giving keys such as
 * "nomineeid", "postscore", "prescore" and "finalAttandance". Unknown keys are ignored, and every
 * value is a String that is null when unset. Because matching goes by field name, correcting a
 * spelling such as finalAttandance would change the JSON key.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarksDetails {
    private String debitflag;
    /**
     * The JSON key is spelled "finalAttandance" exactly as the field is named.
     */
    private String finalAttandance;
    private String handoutsReceivedFlag;
    /**
     * mspin and mulDealerCd are serialized under those exact keys. Their meaning is not defined
     * here.
     */
    private String mspin;
    private String mulDealerCd;
    private String nomineeid;
    /**
     * postscore and prescore are Strings. A score of 85 is carried as "85", and the caller
     * converts it if arithmetic is needed.
     */
    private String postscore;
    private String prescore;
    private String rating;

    public String getDebitflag() {
        return debitflag;
    }

    public String getFinalAttandance() {
        return finalAttandance;
    }

    public String getHandoutsReceivedFlag() {
        return handoutsReceivedFlag;
    }

    public String getMspin() {
        return mspin;
    }

    public String getMulDealerCd() {
        return mulDealerCd;
    }

    public String getNomineeid() {
        return nomineeid;
    }

    public String getPostscore() {
        return postscore;
    }

    public String getPrescore() {
        return prescore;
    }

    public String getRating() {
        return rating;
    }

    public void setDebitflag(String debitflag) {
        this.debitflag = debitflag;
    }

    public void setFinalAttandance(String finalAttandance) {
        this.finalAttandance = finalAttandance;
    }

    public void setHandoutsReceivedFlag(String handoutsReceivedFlag) {
        this.handoutsReceivedFlag = handoutsReceivedFlag;
    }

    public void setMspin(String mspin) {
        this.mspin = mspin;
    }

    public void setMulDealerCd(String mulDealerCd) {
        this.mulDealerCd = mulDealerCd;
    }

    public void setNomineeid(String nomineeid) {
        this.nomineeid = nomineeid;
    }

    public void setPostscore(String postscore) {
        this.postscore = postscore;
    }

    public void setPrescore(String prescore) {
        this.prescore = prescore;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
