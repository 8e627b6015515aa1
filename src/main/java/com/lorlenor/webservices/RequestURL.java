package com.lorlenor.webservices;

/**
 * Request methods and the backend setting. The call sites name placeholder hosts; when the system
 * property kipit.backend holds an origin (for example http://127.0.0.1:8080), each request goes to
 * that origin with the URL's own path. Unset, URLs go out as written.
 */
public class RequestURL {
    public static final String POST = "POST";

    public static String resolve(String url) {
        String backend = System.getProperty("kipit.backend");
        if (backend == null || backend.length() == 0) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return backend.replaceAll("/+$", "") + path;
    }
}
