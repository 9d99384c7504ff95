package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * 网络请求耗时上报拦截器
 */
public interface TrackNetworkInterceptor {

    /**
     * Returns true when the request to this url has been handled, so the default load-time report
     * is skipped.
     */
    boolean intercept(String url);
}
