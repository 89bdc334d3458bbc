// Stand-in for the API library's JSON helper; hands on to Gson.
package com.spi.library.util;

import com.google.gson.Gson;

public class JsonUtil {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
