// Stand-in for the API library's settings: the API's address, from the system property api.url.
package com.spi.library;

public class ApiConfig {

    public static String baseUrl = System.getProperty("api.url", "http://127.0.0.1:8080");
    public static String imageBaseUrl = baseUrl;
}
