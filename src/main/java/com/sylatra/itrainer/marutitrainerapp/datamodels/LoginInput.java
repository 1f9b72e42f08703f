/*
 * Holds the login fields that are bound to JSON through their field names. The keys are therefore
 * "AppVersion" and "DeviceType" with capitals, but "otp", "trainerId" and "isResend" in lower
 * camel case. Unknown keys are dropped. Unset fields serialize as null, since Jackson writes
 * fields directly.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginInput {
    private  String AppVersion;

    public String getAppVersion() {
        return AppVersion;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getOtp() {
        return otp;
    }

    public String getTrainerId() {
        return trainerId;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    private  String DeviceType;
    private  String otp;
    private  String trainerId;

    public String getIsResend() {
        return isResend;
    }

    public void setIsResend(String isResend) {
        this.isResend = isResend;
    }

    /**
     * isResend is a String, not a boolean, so its JSON value is whatever text is set here. A null
     * value is written when the setter was never called.
     */
    private String isResend;
}
