/*
 * Builds and runs one HTTPS call and returns its outcome as an HttpResponse. Fluent setters
 * collect the method, headers, timeout and optional body, and doRequest then calls
 * createConnection, connects and copies the status and, for a 200 status only, the body into the
 * response. Errors are not thrown: a failure while opening the connection gives an empty response,
 * and an IOException is printed and returns whatever was filled so far. On SDK levels up to KITKAT
 * the connection is given a TLSSocketFactory wrapper.
 */
package com.pridalio.android.toastappbase.httpclient;

import android.os.Build;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsRequest {

    private HttpMethod method = HttpMethod.GET;
    /**
     * Connect timeout in milliseconds, passed to setConnectTimeout; it does not bound reading the
     * response.
     */
    private int connectTimeout = 3000;
    private Map<String, String> headers = new HashMap<>();
    private String requestBody;
    private String url;

    public HttpsRequest(String url) {
        this.url = url;
    }

    protected HttpsURLConnection createConnection() {
        final HttpsURLConnection connection;
        try {
            URL httpUrl = new URL(getUrl());
            connection = (HttpsURLConnection) httpUrl.openConnection();
            connection.setRequestMethod(getMethod().toString());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the TLS context use the
            // platform defaults.
            sslContext.init(null, null, null);
            // At or below KITKAT the default factory is wrapped so each socket gets TLSv1.1 and
            // TLSv1.2 enabled when the socket supports them; newer levels use the factory
            // directly.
            connection.setSSLSocketFactory(
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? new TLSSocketFactory(sslContext.getSocketFactory()) : sslContext.getSocketFactory());
        } catch (Exception e) {
            // Any failure in URL parsing, the HttpsURLConnection cast or TLS setup ends here, and
            // doRequest treats null as "return an empty response".
            return null;
        }

        // Headers and the timeout are applied before the body is written, because getOutputStream
        // starts the connection and request properties cannot be changed after that.
        Map<String, String> header = getHeader();

        for (Map.Entry<String, String> entry : header.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        connection.setConnectTimeout(getConnectTimeout());
        String requestBody = getRequestBody();
        if (requestBody != null) {
            try {
                connection.setDoOutput(true);
                // Writing the body connects, so the later connect() in doRequest has nothing left
                // to do for requests with a body.
                OutputStream os = connection.getOutputStream();
                os.write(requestBody.getBytes());
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return connection;
    }

    public HttpsRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    @NonNull
    public HttpResponse doRequest() {
        final HttpResponse response = new HttpResponse();
        final HttpsURLConnection connection = createConnection();
        // No exception reaches the caller here; the caller sees status code 0 and null content.
        if (connection == null) return response;

        try {
            connection.setDoInput(true);
            connection.connect();
            response.setStatusCode(connection.getResponseCode());
            response.setStatusMessage(connection.getResponseMessage());

            // Any status other than 200, including other 2xx codes, leaves content and content
            // type null.
            if (response.getStatusCode() == HttpsURLConnection.HTTP_OK) {
                InputStream isInput = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(isInput));
                String responseMessage = "";
                String line;
                while ((line = rd.readLine()) != null) {
                    // readLine drops line terminators, so a body of "a\nb" is stored as "ab" with
                    // content length 2.
                    responseMessage += line;
                }
                response.setContent(responseMessage);
                response.setContentLength(responseMessage.length());
                response.setContentType(connection.getContentType());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public Map<String, String> getHeader() {
        return headers;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getUrl() {
        return url;
    }

    public HttpsRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpsRequest setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public HttpsRequest setRequestBody(String requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public HttpsRequest setRequestContentType(String contentType) {
        headers.put("Content-Type", contentType);
        return this;
    }

    public HttpsRequest setResponseType(String responseType) {
        headers.put("Accept", responseType);
        return this;
    }
}
