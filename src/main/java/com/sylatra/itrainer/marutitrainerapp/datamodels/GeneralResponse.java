package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Generic server reply. The field names are the JSON keys; Result carries "Success" or a
 * message such as "This Training is closed".
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralResponse {
    private String Result;
    private String ErrorMsg;

    public String getResult() {
        return Result;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }
}
