/*
 * Wraps a nominee list reply: Jackson fills ErrorMsg and Data from keys of the same spelling.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of GetTrainingDetails and AddNominee: an error message and the nominee list.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTrainingItems {
    private String ErrorMsg;
    /**
     * Stays null when the reply has no Data key, so callers read an absent list as null, not as
     * empty.
     */
    private List<GetTrainingDetailsResponse> Data;

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public List<GetTrainingDetailsResponse> getData() {
        return Data;
    }
}
