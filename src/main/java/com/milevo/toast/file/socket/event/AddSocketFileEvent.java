/*
 * Immutable event pairing a client key with one socket file object, both set once in the
 * constructor.
 */
package com.milevo.toast.file.socket.event;

import com.milevo.toast.file.model.socket.SocketFileObject;

public class AddSocketFileEvent {

    public final String clientKey;
    public final SocketFileObject socketFile;

    public AddSocketFileEvent(String clientKey, SocketFileObject socketFile) {
        this.clientKey = clientKey;
        this.socketFile = socketFile;
    }

}
