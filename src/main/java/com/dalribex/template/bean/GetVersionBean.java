/*
 * Gson target for the version answer: a code plus one release record. All of its fields are kept
 * as strings, and they feed the update prompt, UpdateDialog and AppCache.
 */
package com.dalribex.template.bean;

public class GetVersionBean {

    /**
     * The server's status code; BaseModel passes the bean on whatever this holds, so callers must
     * check it.
     */
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String versionCode;
        private String versionName;
        /**
         * A string flag; StartupTest sets "1" to make the update compulsory and leaves "0" for an
         * optional one.
         */
        private String isForced;
        private String instruction;
        /**
         * A path relative to ApiConfig.imageBaseUrl; UpdateDialog joins the two with a slash.
         */
        private String downloadUrl;
        private String customerHotline;
        private String cancelOrderCount;
        private String ifApprovePassDeposit;
        private String depositText;
        private String authenDay;

        public String getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getIsForced() {
            return isForced;
        }

        public String getInstruction() {
            return instruction;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getCustomerHotline() {
            return customerHotline;
        }

        public String getCancelOrderCount() {
            return cancelOrderCount;
        }

        public String getIfApprovePassDeposit() {
            return ifApprovePassDeposit;
        }

        public String getDepositText() {
            return depositText;
        }

        public String getAuthenDay() {
            return authenDay;
        }
    }
}
