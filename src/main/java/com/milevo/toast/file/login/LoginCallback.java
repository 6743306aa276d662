/*
 * Receives the outcome of a login or logout: success, failure or cancel.
 */
package com.milevo.toast.file.login;

public interface LoginCallback<SUCCESS_PARAM, FAIL_PARAM> {

    void onSuccess(SUCCESS_PARAM param);

    void onFail(FAIL_PARAM param);

    void onCancel();

}
