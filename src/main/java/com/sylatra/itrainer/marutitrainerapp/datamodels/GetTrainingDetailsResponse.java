/*
 * Holds one nominee of a training. Jackson fills it from server replies through its fields,
 * because setter detection is off, so the setters serve app code only. AttendanceTakenScreen also
 * builds instances by hand from TBL_TrainingDetails, setting only Id, TrainingId, Mspin, Name and
 * Mobile, so every other field stays null there. Serializable lets an instance travel in an Intent
 * extra or a Bundle.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One nominee of a training, as sent by the server and stored in TBL_TrainingDetails.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTrainingDetailsResponse implements Serializable {
    /**
     * AttendanceTakenScreen uses this value as nomineeId when reading and writing Tbl_Attandence
     * rows.
     */
    private String Id;
    private String TrainingId;
    private String Mspin;
    private String Name;
    private String Mobile;
    /**
     * The three address lines are kept separate and are never joined here.
     */
    private String Address1;
    private String Address2;
    private String Address3;
    private String State;
    private String DealerMapCd;
    private String MulDealerCd;
    private String ForCd;
    private String Dealer;
    private String EmpDesgCd;
    /**
     * Stays null on instances built from the local table, because loadNominees never sets it.
     */
    private String TrainerId;

    public String getId() {
        return Id;
    }

    /**
     * The field is capitalised and the parameter is not, so the plain assignment targets the
     * field.
     */
    public void setId(String id) {
        Id = id;
    }

    public String getTrainingId() {
        return TrainingId;
    }

    public void setTrainingId(String trainingId) {
        TrainingId = trainingId;
    }

    public String getMspin() {
        return Mspin;
    }

    public void setMspin(String mspin) {
        Mspin = mspin;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getAddress1() {
        return Address1;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public String getAddress3() {
        return Address3;
    }

    public void setAddress3(String address3) {
        Address3 = address3;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getDealerMapCd() {
        return DealerMapCd;
    }

    public void setDealerMapCd(String dealerMapCd) {
        DealerMapCd = dealerMapCd;
    }

    public String getMulDealerCd() {
        return MulDealerCd;
    }

    public void setMulDealerCd(String mulDealerCd) {
        MulDealerCd = mulDealerCd;
    }

    public String getForCd() {
        return ForCd;
    }

    public void setForCd(String forCd) {
        ForCd = forCd;
    }

    public String getDealer() {
        return Dealer;
    }

    public void setDealer(String dealer) {
        Dealer = dealer;
    }

    public String getEmpDesgCd() {
        return EmpDesgCd;
    }

    public void setEmpDesgCd(String empDesgCd) {
        EmpDesgCd = empDesgCd;
    }

    public String getTrainerId() {
        return TrainerId;
    }

    public void setTrainerId(String trainerId) {
        TrainerId = trainerId;
    }
}
