/*
 * Holds a recommended name and its status string, both Gson-mapped and starting as empty strings
 * instead of null.
 */
package com.milevo.toast.file.model;

import com.google.gson.annotations.SerializedName;

public class RecommendNameGenerationResult {

    /**
     * An explicit JSON null replaces this empty default.
     */
    @SerializedName("recommendName")
    private String recommendName = "";

    @SerializedName("status")
    private String status = "";

    public String getRecommendName() {

        return recommendName;
    }

    public String getStatus() {

        return status;
    }

    public void setRecommendName(String recommendName) {

        this.recommendName = recommendName;
    }

    public void setStatus(String status) {

        this.status = status;
    }
}
