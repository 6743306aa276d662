/*
 * Interface with boolean-returning upload and cancel, each taking a file path, plus debug.
 */
package com.milevo.toast.file.updownload.remoteupload2;

public interface UploadRequestHandler {
	boolean   upload(final String filePath, String x, String y);
	boolean   cancel(final String filePath);
	
	void debug();
}
