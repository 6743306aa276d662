/*
 * Realm-persisted record of one async job: its type, target object, path, request, parent object
 * and source and destination folders. Every public getter and setter goes through the matching
 * realmGet$ or realmSet$ method instead of the field, so when the instance is a RealmObjectProxy
 * the overriding accessors read and write the managed Realm object rather than these plain fields.
 */
package com.milevo.toast.file.drive.asyncjob;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class AsyncJobRecord extends RealmObject {

    private String requestId;
    private String jobType;
    private String jobId;
    private String path;

    private String parentObjectId;
    private String fromFolderId;
    private String toFolderId;


    /**
     * Realm needs this public no-argument constructor to create records; an instance built
     * directly with new skips the context step and simply keeps its values in the fields.
     */
    public AsyncJobRecord() {
        // bind a managed proxy instance to its Realm context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getType() {
        return realmGet$jobType();
    }

    /**
     * The object name lives in the jobId column and the type in jobType, so queries on those
     * columns see these values.
     */
    public String getObjectName() {
        return realmGet$jobId();
    }

    public String getPath() {
        return realmGet$path();
    }

    public void setType(String type) {
        realmSet$jobType(type);
    }

    public void setToFolderId(String folderId) {
        realmSet$toFolderId(folderId);
    }

    public void setObjectName(String objectName) {
        realmSet$jobId(objectName);
    }


    public void setParentObjectId(String parentObjectId) {
        realmSet$parentObjectId(parentObjectId);
    }

    public void setFromFolderId(String folderId) {
        realmSet$fromFolderId(folderId);
    }

    /**
     * requestId, parentObjectId, fromFolderId and toFolderId have public setters only; reading
     * them back needs the realmGet$ accessors.
     */
    public void setRequestId(String requestId) {
        realmSet$requestId(requestId);
    }

    public void setPath(String path) {
        realmSet$path(path);
    }

    public String realmGet$jobType() {
        return jobType;
    }

    public void realmSet$jobType(String s) {
        jobType = s;
    }

    public String realmGet$jobId() {
        return jobId;
    }

    public void realmSet$jobId(String s) {
        jobId = s;
    }

    public String realmGet$parentObjectId() {
        return parentObjectId;
    }

    public void realmSet$parentObjectId(String s) {
        parentObjectId = s;
    }

    public String realmGet$fromFolderId() {
        return fromFolderId;
    }

    public void realmSet$fromFolderId(String s) {
        fromFolderId = s;
    }

    public String realmGet$toFolderId() {
        return toFolderId;
    }

    public void realmSet$toFolderId(String s) {
        toFolderId = s;
    }

    public String realmGet$requestId() {
        return requestId;
    }

    public void realmSet$requestId(String s) {
        requestId = s;
    }

    public String realmGet$path() {
        return path;
    }

    public void realmSet$path(String s) {
        path = s;
    }
}
