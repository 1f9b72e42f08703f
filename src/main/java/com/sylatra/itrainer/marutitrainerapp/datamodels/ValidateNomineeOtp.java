/*
 * Sends a nominee's OTP, mobile number and trainer id to the server for checking. Jackson writes
 * the private fields directly under their own names.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request body of NomineeVerification. Keys are the field names as spelled.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidateNomineeOtp {
    /**
     * Sent as given: no trimming, length or digit check happens here.
     */
    private String otp;
    private String mobile;
    private String trainerId;
    private String AppVersion;
    private String DeviceType;

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }
}
