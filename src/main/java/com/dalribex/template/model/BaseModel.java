/*
 * Building a model fires one form-encoded POST through the app-wide Volley queue. The result comes
 * back through a ResponseListener, either as the parsed bean or as an error, and each callback
 * carries the caller's request code. Subclasses only choose a path and a bean class.
 */
package com.dalribex.template.model;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.spi.library.ApiConfig;
import com.spi.library.ResponseListener;

import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;

import java.util.Map;

/** POSTs the map to an API path, tagged with the request code, and hands the answer's bean on. */
public class BaseModel {

    public BaseModel(final ResponseListener listener, final RequestMap map, final int requestCode,
                     String path, final Class<?> beanClass) {
        // Volley delivers this callback and the error callback on the main thread, so listeners
        // may touch views.
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.baseUrl + path, response -> {
            Object bean;
            try {
                // Gson gives null for an empty body and throws on malformed JSON; both cases end
                // in onRequestError with the raw text.
                bean = new Gson().fromJson(response, beanClass);
            } catch (RuntimeException unreadable) {
                bean = null;
            }
            if (bean == null) {
                listener.onRequestError("-1", response, requestCode);
            } else {
                // A parsed bean arrives here even when its code field reports a failure on the
                // server side.
                listener.onDataReceived(bean, requestCode);
            }
        }, error -> listener.onRequestError("-1", String.valueOf(error), requestCode)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return map;
            }
        };
        request.setTag(requestCode);
        // Requires RequestManager.init, which MyApplication.onCreate runs before any model is
        // built.
        RequestManager.getInstance().getRequestQueue().add(request);
    }
}
