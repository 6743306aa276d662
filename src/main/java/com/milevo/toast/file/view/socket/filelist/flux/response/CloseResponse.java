/*
 * A SocketMessage with no fields, recognized only by its class.
 */
package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;

public class CloseResponse implements SocketMessage {
}
