package com.milevo.toast.file.drive.asyncjob;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.j0;

public class AsyncJobRecord extends RealmObject implements j0 {

    private String requestId;
    private String type;
    private String objectName;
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

    @Override
    public String J() {
        return type;
    }

    @Override
    public void Q(String s) {
        type = s;
    }

    @Override
    public String h0() {
        return objectName;
    }

    @Override
    public void U(String s) {
        objectName = s;
    }

    @Override
    public String N0() {
        return parentObjectId;
    }

    @Override
    public void P1(String s) {
        parentObjectId = s;
    }

    @Override
    public String e1() {
        return fromFolderId;
    }

    @Override
    public void l1(String s) {
        fromFolderId = s;
    }

    @Override
    public String D1() {
        return toFolderId;
    }

    @Override
    public void O0(String s) {
        toFolderId = s;
    }

    @Override
    public String P0() {
        return requestId;
    }

    @Override
    public void B0(String s) {
        requestId = s;
    }

    @Override
    public String O1() {
        return path;
    }

    @Override
    public void z1(String s) {
        path = s;
    }
}
