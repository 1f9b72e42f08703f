/*
 * Holds one named setting for JSON binding, under the keys "Id", "Property", "PropertyValue" and
 * "IsDeleted". Jackson writes the double and boolean fields directly, so a missing value gives 0.0
 * or false. Unknown keys are ignored.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsResponse {
    private  String Id;
    /**
     * Jackson fills this double straight from JSON, keeping the full double value without going
     * through the float setter.
     */
    private double PropertyValue;

    public boolean isDeleted() {
        return IsDeleted;
    }

    private  boolean IsDeleted;
    private  String Property;
    public String getId() {
        return Id;
    }

    public String getProperty() {
        return Property;
    }

    public double getPropertyValue() {
        return PropertyValue;
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setProperty(String property) {
        Property = property;
    }

    /**
     * Takes a float that Java widens to double on assignment. A value set this way carries float
     * precision, so 0.1f is stored as about 0.10000000149.
     */
    public void setPropertyValue(float propertyValue) {
        PropertyValue = propertyValue;
    }
}
