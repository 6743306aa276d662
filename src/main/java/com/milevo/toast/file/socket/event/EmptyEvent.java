/*
 * Event type with no fields, so it carries no data beyond its type.
 */
package com.milevo.toast.file.socket.event;

public class EmptyEvent {
}
