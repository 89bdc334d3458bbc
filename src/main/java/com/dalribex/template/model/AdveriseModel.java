/*
 * Sends the advertisement list request; BaseModel does the work with this path and with
 * AdveriseBean as the shape of the answer.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.AdveriseBean;
import com.spi.library.ResponseListener;

import commonlibrary.volley.RequestMap;

public class AdveriseModel extends BaseModel {

    public AdveriseModel(ResponseListener listener, RequestMap map, int requestCode) {
        super(listener, map, requestCode, "/advertisement/advertisementList", AdveriseBean.class);
    }
}
