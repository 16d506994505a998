/*
 * Lazily creates one process-wide engine whose single AsyncHttpClient, with a 32-second timeout
 * and a fixed User-Agent header, is shared by all four API objects, so any setting changed on it
 * affects every service. getInstance is synchronized so concurrent first calls cannot build two
 * clients, and the getters return the same objects on every call.
 */
package com.rc.health.service;

import com.loopj.android.http.AsyncHttpClient;
import com.rc.health.data.SystemInfo;

public class ServiceEngine {

    private static ServiceEngine instance = null;
    private AsyncHttpClient httpClient = null;

    private ServiceAPIBase apiBase;
    private ServiceAPIUSer apiUser;
    private ServiceAPIShare apiShare;
    private ServiceAPICommon apiCommon;

    private ServiceEngine() {
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(32 * 1000);
        httpClient.addHeader("User-Agent", "appid=123456,ua=" + SystemInfo.getUserAgent());

        apiBase = new ServiceAPIBase(httpClient);
        apiUser = new ServiceAPIUSer(httpClient);
        apiShare = new ServiceAPIShare(httpClient);
        apiCommon = new ServiceAPICommon(httpClient);
    }

    public synchronized static  ServiceEngine getInstance() {
        if (instance == null) {
            instance = new ServiceEngine();
        }
        return instance;
    }

    public ServiceAPIBase getApiBase() {
        return apiBase;
    }

    public ServiceAPIUSer getApiUser() {
        return apiUser;
    }

    public ServiceAPIShare getApiShare() {
        return apiShare;
    }

    public ServiceAPICommon getApiCommon() {
        return apiCommon;
    }
}
