/*
 * Holds the error details taken from a failed server response: a top-level message and code, a
 * detail code and text, and a Message object. Each value is exposed through its own getter and is
 * stored exactly as passed in, null included.
 */
package com.milevo.toast.file.network;

import com.milevo.toast.file.model.Message;

public class NetworkResponseError {
    public NetworkResponseError(final String errorMessage,
                                final String errorCode,
                                final String detailMessageCode,
                                final String detailMessageMsg,
                                final Message message) {
        super();

        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.detailMessageCode = detailMessageCode;
        this.detailMessageMsg = detailMessageMsg;

        this.message = message;
    }

    /**
     * Returns the Message object passed last to the constructor; the detail text is returned by
     * getDetailMessageMsg instead.
     */
    public Message getDetailMessage() {
        return message;
    }

    public String getDetailMessageCode() {
        return detailMessageCode;
    }

    public String getDetailMessageMsg() {
        return detailMessageMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    protected final String errorMessage;
    protected final String errorCode;
    protected final String detailMessageCode;
    protected final String detailMessageMsg;

    protected final Message message;

    @Override
    public String toString() {
        // Leaves out the Message object. For example, code E1 with message Fail prints as
        // "errorCode : E1, errorMsg : Fail, ...".
        return "errorCode : " + errorCode + ", errorMsg : " + errorMessage + ", detailCode : " + detailMessageCode + ", detailMsg : " + detailMessageMsg;
    }
}
