/*
 * A SocketMessage with no fields, told apart only by its class.
 */
package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;

public class ConnectResponse implements SocketMessage {
}
