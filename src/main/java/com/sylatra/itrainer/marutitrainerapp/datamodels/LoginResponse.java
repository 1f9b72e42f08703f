/*
 * Holds the result of a login as bound from JSON. Jackson fills the capitalised fields ("Active",
 * "AgencyName", "ErrorNo", "Message" and so on) directly and ignores unknown keys. Every value is
 * a String, and a key the JSON leaves out stays null. Callers read success and error details
 * through getters whose names do not always match the field names.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse {
    /**
     * Active is a String, so any status text is kept as sent rather than turned into a boolean.
     */
    private  String Active;

    public String getActive() {
        return Active;
    }

    public String getAgencyName() {
        return AgencyName;
    }

    public String getBaseLocation() {
        return BaseLocation;
    }

    public String getDealerChannel() {
        return DealerChannel;
    }

    public String getEmail() {
        return Email;
    }

    /**
     * ErrorMSG and ErrorNo are both strings. A numeric error code such as 101 arrives as "101",
     * and is null when the key is absent.
     */
    public String getErrorMSG() {
        return ErrorMSG;
    }

    public String getErrorNo() {
        return ErrorNo;
    }


    public String getMobile() {
        return Mobile;
    }

    public String getName() {
        return Name;
    }
    /**
     * Returns the field Message. The JSON key is "Message", not "SuccessMsg", because Jackson
     * binds fields and ignores this getter's name.
     */
    public String getSuccessMsg() {
        return Message;
    }

    public void setActive(String active) {
        Active = active;
    }

    public void setAgencyName(String agencyName) {
        AgencyName = agencyName;
    }

    public void setBaseLocation(String baseLocation) {
        BaseLocation = baseLocation;
    }

    public void setDealerChannel(String dealerChannel) {
        DealerChannel = dealerChannel;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setErrorMSG(String errorMSG) {
        ErrorMSG = errorMSG;
    }

    public void setErrorNo(String errorNo) {
        ErrorNo = errorNo;
    }



    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Writes into Message. For a JSON round trip, the value set here is serialized under the key
     * "Message".
     */
    public void setSuccessMsg(String successMsg) {
        Message = successMsg;
    }

    private  String AgencyName;
    private  String BaseLocation;
    private  String DealerChannel;
    private  String Email;
    private  String ErrorMSG;
    private  String ErrorNo;
    private  String Mobile;
    private  String Name;
    private  String Message;
}
