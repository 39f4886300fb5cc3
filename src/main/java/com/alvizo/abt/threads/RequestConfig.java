/*
 * Holds one mutable HTTP cache expiry value, 1000 by default, set through the second constructor
 * or the setter and read by the getter.
 */
package com.alvizo.abt.threads;

public class RequestConfig {
    private int httpCacheExpiry = 1000;
    public RequestConfig(){

    }

    public RequestConfig(int httpCacheExpiry){
        this.httpCacheExpiry = httpCacheExpiry;
    }

    public int getHttpCacheExpiry() {
        return httpCacheExpiry;
    }

    public void setHttpCacheExpiry(int httpCacheExpiry) {
        this.httpCacheExpiry = httpCacheExpiry;
    }
}
