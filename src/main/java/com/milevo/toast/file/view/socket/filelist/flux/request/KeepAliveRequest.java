/*
 * Field-less socket message that carries nothing but its type as a keep-alive SocketMessage.
 */
package com.milevo.toast.file.view.socket.filelist.flux.request;

public class KeepAliveRequest implements SocketMessage {
}
