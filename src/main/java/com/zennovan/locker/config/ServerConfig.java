/*
 * Rewrites a full URL only when the property is set and not empty; otherwise the URL is returned
 * unchanged.
 */
package com.zennovan.locker.config;

/**
 * The one setting the server URLs are built from. By default the hosts written in the code are used;
 * the system property "locker.server" (for example http://127.0.0.1:8080) sends every request there
 * instead, keeping the path and query.
 */
public class ServerConfig {
    public static final String PROPERTY = "locker.server";

    public static String url(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.length() == 0) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
