/*
 * Holds the detail part of a server message as Gson-mapped fields: text, codes, object and device
 * ids, a share URL, a limit, a time range and a nested name-recommendation result. String fields
 * start empty rather than null, and the two timestamps are primitives exposed as boxed Long
 * values.
 */
package com.milevo.toast.file.model;

import com.google.gson.annotations.SerializedName;

public class Message {

    /**
     * String fields default to an empty string. Gson keeps that default when a key is absent from
     * the JSON, but an explicit null in the JSON replaces it.
     */
    @SerializedName("code")
    private String code = "";

    @SerializedName("deviceId")
    private String deviceId = "";

    /**
     * Stored as a primitive long, so an absent key leaves 0 here.
     */
    @SerializedName("endTimestamp")
    private long endTimestamp;

    @SerializedName("existPermissionId")
    private String existPermissionId = "";

    @SerializedName("iconType")
    private String iconType = "";

    /**
     * Defaults to 0 when the JSON omits it.
     */
    @SerializedName("limit")
    private int limit;

    @SerializedName("msg")
    private String msg = "";

    @SerializedName("objectId")
    private String objectId = "";

    @SerializedName("objectName")
    private String objectName = "";

    /**
     * Unlike the strings, this has no default, so it stays null when the JSON lacks it. Callers
     * must check it before reading recommendName or status.
     */
    @SerializedName("recommendNameGenerationResult")
    private RecommendNameGenerationResult recommendNameGenerationResult;

    @SerializedName("shareUrl")
    private String shareUrl = "";

    @SerializedName("startTimestamp")
    private long startTimestamp;

    public String getCode() {

        return code;
    }

    public String getDeviceId() {

        return deviceId;
    }

    /**
     * Boxes the primitive value, so the result is never null.
     */
    public Long getEndTimestamp() {

        return endTimestamp;
    }

    public String getExistPermissionId() {

        return existPermissionId;
    }

    public String getIconType() {

        return iconType;
    }

    public int getLimit() {

        return limit;
    }

    public String getMsg() {

        return msg;
    }

    public String getObjectId() {

        return objectId;
    }

    public String getObjectName() {

        return objectName;
    }

    public RecommendNameGenerationResult getRecommendNameGenerationResult() {

        return recommendNameGenerationResult;
    }

    public String getShareUrl() {

        return shareUrl;
    }

    public Long getStartTimestamp() {

        return startTimestamp;
    }

    public void setCode(String code) {

        this.code = code;
    }

    public void setDeviceId(String deviceId) {

        this.deviceId = deviceId;
    }

    /**
     * Unboxes its argument, so a null Long throws a NullPointerException; setStartTimestamp
     * behaves the same.
     */
    public void setEndTimestamp(Long endTimestamp) {

        this.endTimestamp = endTimestamp;
    }

    public void setExistPermissionId(String existPermissionId) {

        this.existPermissionId = existPermissionId;
    }

    public void setIconType(String iconType) {

        this.iconType = iconType;
    }

    public void setLimit(int limit) {

        this.limit = limit;
    }

    public void setMsg(String msg) {

        this.msg = msg;
    }

    public void setObjectId(String objectId) {

        this.objectId = objectId;
    }

    public void setObjectName(String objectName) {

        this.objectName = objectName;
    }

    public void setRecommendNameGenerationResult(RecommendNameGenerationResult recommendNameGenerationResult) {

        this.recommendNameGenerationResult = recommendNameGenerationResult;
    }

    public void setShareUrl(String shareUrl) {

        this.shareUrl = shareUrl;
    }

    public void setStartTimestamp(Long startTimestamp) {

        this.startTimestamp = startTimestamp;
    }
}
