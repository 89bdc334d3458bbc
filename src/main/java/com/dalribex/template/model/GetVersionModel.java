/*
 * Sends the version check request; BaseModel posts the map to this path and parses the answer as
 * GetVersionBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.GetVersionBean;
import com.spi.library.ResponseListener;

import commonlibrary.volley.RequestMap;

public class GetVersionModel extends BaseModel {

    public GetVersionModel(ResponseListener listener, RequestMap map, int requestCode) {
        super(listener, map, requestCode, "/version/channelClient", GetVersionBean.class);
    }
}
