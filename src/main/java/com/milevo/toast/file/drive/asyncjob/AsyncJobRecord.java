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


    public AsyncJobRecord() {
        // bind a managed proxy instance to its Realm context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getType() {
        return J();
    }

    public String getObjectName() {
        return h0();
    }

    public String getPath() {
        return O1();
    }

    public void setType(String type) {
        Q(type);
    }

    public void setToFolderId(String folderId) {
        O0(folderId);
    }

    public void setObjectName(String objectName) {
        U(objectName);
    }


    public void setParentObjectId(String parentObjectId) {
        P1(parentObjectId);
    }

    public void setFromFolderId(String folderId) {
        l1(folderId);
    }

    public void setRequestId(String requestId) {
        B0(requestId);
    }

    public void setPath(String path) {
        z1(path);
    }

    public String J() {
        return jobType;
    }

    public void Q(String s) {
        jobType = s;
    }

    public String h0() {
        return jobId;
    }

    public void U(String s) {
        jobId = s;
    }

    public String N0() {
        return parentObjectId;
    }

    public void P1(String s) {
        parentObjectId = s;
    }

    public String e1() {
        return fromFolderId;
    }

    public void l1(String s) {
        fromFolderId = s;
    }

    public String D1() {
        return toFolderId;
    }

    public void O0(String s) {
        toFolderId = s;
    }

    public String P0() {
        return requestId;
    }

    public void B0(String s) {
        requestId = s;
    }

    public String O1() {
        return path;
    }

    public void z1(String s) {
        path = s;
    }
}
