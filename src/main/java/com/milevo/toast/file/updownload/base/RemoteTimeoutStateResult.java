/*
 * Carries one device's classified timeout state and, for SHOULD_REQUEST_STATUS and TIMEOUT, the
 * message ids that RemoteTimeoutChecker collects for it.
 */
package com.milevo.toast.file.updownload.base;

import com.milevo.toast.file.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class RemoteTimeoutStateResult {

    public static enum STATE_TIMEOUT {NONE, DISCONNECT, SHOULD_REQUEST_STATUS, TIMEOUT}
    public final STATE_TIMEOUT state;
    public final String deviceId;
    /**
     * Starts empty and is replaced, not copied, by setMessageIds; a DISCONNECT result keeps the
     * empty list.
     */
    private List<String> messageIds = new ArrayList<String>();

    public RemoteTimeoutStateResult(STATE_TIMEOUT state, String deviceId) {
        this.state = state;
        this.deviceId = deviceId;
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(List<String> messageIds) {
        this.messageIds = messageIds;
    }

    /**
     * Builds the text that the timer stream logs in onNext.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"stateTimeout\":").append(state).append(',');
        sb.append("\"deviceId\":").append(deviceId).append(',');
        sb.append("\"messageIds\":").append(StringUtils.concatList(messageIds)).append(',');
        sb.append('}');
        return sb.toString();
    }
}
