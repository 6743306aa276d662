/*
 * Event with no fields; its type alone carries the state-change signal.
 */
package com.milevo.toast.file.ftp;

public class ServerStateChangedEvent {

    public ServerStateChangedEvent() {

    }

}
