/*
 * Lets callers update progress and status and read a message id.
 */
package com.milevo.toast.file.updownload.model;

public interface MessageHolder {
  void setProgress(int progress);

  String getMessageId();

  void setStatus(int status);
}
