/*
 * Carries the details of a new nominee to the server. Jackson reads the private fields directly,
 * because getter and setter detection is off, and it ignores unknown keys when reading. The class
 * has setters only, so it is write-only from app code.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request body of AddNominee. Keys are the field names; AppVersion and DeviceType capitalised.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddNomineeInput {
    private String trainerId;
    private String trainingId;
    private String prgId;
    private String calenderId;
    private String mspin;
    private String name;
    private String mobile;
    private String address;
    private String muldealerCd;
    private String forCd;
    private String dealerCity;
    private String dealerName;
    /**
     * The capitalised field name is the JSON key itself, so renaming this field or DeviceType
     * changes the request the server sees.
     */
    private String AppVersion;
    private String DeviceType;

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }

    public void setPrgId(String prgId) {
        this.prgId = prgId;
    }

    public void setCalenderId(String calenderId) {
        this.calenderId = calenderId;
    }

    public void setMspin(String mspin) {
        this.mspin = mspin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMuldealerCd(String muldealerCd) {
        this.muldealerCd = muldealerCd;
    }

    public void setForCd(String forCd) {
        this.forCd = forCd;
    }

    public void setDealerCity(String dealerCity) {
        this.dealerCity = dealerCity;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    /**
     * The parameter is lower-case and the field capitalised, so they differ and no this is needed.
     */
    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }
}
