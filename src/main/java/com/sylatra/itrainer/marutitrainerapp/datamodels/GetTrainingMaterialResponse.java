/*
 * Holds one training-material record for JSON binding: Jackson reads and writes the fields
 * directly and ignores the getters and setters, so each JSON key must match a field name exactly,
 * capitals included, such as "AssetPath" or "TrainingMaterialId". Unknown keys are skipped. A
 * missing key leaves a string null, DisplayOrder 0 and IsDeleted false. The accessors exist only
 * for app code. Renaming a field changes its JSON key.
 */
package com.sylatra.itrainer.marutitrainerapp.datamodels;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTrainingMaterialResponse {
    private String Asset;
    private String AssetPath;
    /**
     * DisplayOrder is public, so code can assign it without setDisplayOrder. Jackson binds it
     * under the key "DisplayOrder" like the private fields.
     */
    public int DisplayOrder;
    /**
     * Binds to the key "IsDeleted". It is read through isDeleted() and written through
     * setDeleted().
     */
    private boolean IsDeleted;

    public String getTrainingId() {
        return TrainingId;
    }

    /**
     * Declared after its getter. Field order has no effect on binding, so the key is still
     * "TrainingId".
     */
    private String TrainingId;
    private String TrainingMaterialId;
    private String TrainingMaterialName;

    public String getAsset() {
        return Asset;
    }

    public String getAssetPath() {
        return AssetPath;
    }

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public void setTrainingId(String trainingId) {
        TrainingId = trainingId;
    }

    public String getTrainingMaterialId() {
        return TrainingMaterialId;
    }

    public void setTrainingMaterialId(String trainingMaterialId) {
        TrainingMaterialId = trainingMaterialId;
    }

    public String getTrainingMaterialName() {
        return TrainingMaterialName;
    }

    public void setTrainingMaterialName(String trainingMaterialName) {
        TrainingMaterialName = trainingMaterialName;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }

    /**
     * Returns false when the JSON had no "IsDeleted" key, because that is the default for a
     * boolean field.
     */
    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public void setAssetPath(String assetPath) {
        AssetPath = assetPath;
    }

    public void setAsset(String asset) {
        Asset = asset;
    }
}
