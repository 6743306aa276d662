/*
 * An empty class with no fields or methods, usable only as a type.
 */
package com.milevo.toast.file.model.object.video;

public class VideoEncodeResponse {
}
