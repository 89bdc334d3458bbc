/*
 * Gson target for the advertisement list answer: a code, then data.list, whose entries each carry
 * an Android image path.
 */
package com.dalribex.template.bean;

import java.io.Serializable;
import java.util.List;

public class AdveriseBean {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Serializable so the list can travel as the AdveriseBean Intent extra that StartActivity
         * reads; there androidImgUrl is appended to ApiConfig.imageBaseUrl.
         */
        public static class ListBean implements Serializable {
            private String androidImgUrl;

            public String getAndroidImgUrl() {
                return androidImgUrl;
            }
        }
    }
}
