/*
 * Kinds of stored socket request. Records keep the ordinal, so the order matters.
 */
package com.milevo.toast.file.socket.request;

public enum SocketStorageMessageType {
    COPY,
    MOVE,
    NONE
}
