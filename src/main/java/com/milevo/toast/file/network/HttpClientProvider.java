/*
 * Supplies OkHttp pieces: one lazily built client shared by all callers, plus plain GET requests
 * for the service-about endpoint and the app version URL, built with UpDownloadApi's request
 * builder.
 */
package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClientProvider {

    private static OkHttpClient httpClient;

    /**
     * 서비스 API 버전 요청
     * @return 요청
     */
    public static Request getServiceAboutRequest() {
        String url = ApiConfig.API_URL.GET_SERVICE_ABOUT_V2.getURL();
        url += "DUMMY";

        return UpDownloadApi.newBuilder()
                .url( url )
                .get()
                .build();
    }

    /**
     * HttpClient 리턴
     *
     * @return HttpClient
     */
    public synchronized static OkHttpClient getHttpClient( int timeout ) {
        // The client is built only once: the first call's timeout sets the connect, read and write
        // timeouts in seconds, and later calls get that client whatever timeout they pass.
        if( httpClient == null ) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout( timeout, TimeUnit.SECONDS );
            builder.readTimeout( timeout, TimeUnit.SECONDS );
            builder.writeTimeout( timeout, TimeUnit.SECONDS );
            httpClient = builder.build();
        }

        return httpClient;
    }

    /**
     * 앱 업데이트 버전 요청
     * @return 요청
     */
    public static Request getVersionRequest() {
        // The version URL comes from a string resource rather than from ApiConfig.
        String url = AppApplication.appContext.getString( R.string.version_url );

        return UpDownloadApi.newBuilder()
                .url( url )
                .get()
                .build();
    }

}
