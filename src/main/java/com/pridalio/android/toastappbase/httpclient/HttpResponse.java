/*
 * Plain holder for the result of one HTTPS call, which HttpsRequest.doRequest fills in through the
 * setters and HttpException reads its status code and message from; fields never set keep Java
 * defaults, so a request that never connects yields status code 0, content length 0 and null
 * strings.
 */
package com.pridalio.android.toastappbase.httpclient;

public class HttpResponse {

    private String content;
    /**
     * Holds the character length of the joined response text, not a byte count from the headers,
     * and stays 0 unless the status was 200.
     */
    private long contentLength;
    private String contentType;
    private String responseHeader;

    private int statusCode;
    private String statusMessage;

    public String getContent() {
        return content;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public String getResponseHeader() {
        return responseHeader;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setResponseHeader(String responseHeader) {
        this.responseHeader = responseHeader;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

}
