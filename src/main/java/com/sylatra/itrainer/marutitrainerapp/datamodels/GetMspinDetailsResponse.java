/*
 * Holds the person and dealer details returned for an MSPIN lookup. Jackson fills the private
 * fields from keys of the same spelling; there are no setters, and absent keys leave fields null.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One element of the GetAllMspinDetails reply. Keys are the field names as spelled.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMspinDetailsResponse {
    private String Name;
    private String Mobile;
    private String Mspin;
    private String City;
    private String State;
    private String DealerName;
    private String Muldealercd;
    private String Forcd;
    /**
     * Matched case-sensitively as ErrorMSG, unlike the ErrorMsg key read by GeneralResponse.
     */
    private String ErrorMSG;

    public String getName() {
        return Name;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getMspin() {
        return Mspin;
    }

    public String getCity() {
        return City;
    }

    public String getState() {
        return State;
    }

    public String getDealerName() {
        return DealerName;
    }

    public String getMuldealercd() {
        return Muldealercd;
    }

    public String getForcd() {
        return Forcd;
    }

    public String getErrorMSG() {
        return ErrorMSG;
    }
}
