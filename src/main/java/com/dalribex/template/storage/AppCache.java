/*
 * Saves values from the version answer under fixed preference keys through PreferenceUtil, so
 * later screens can read them without another request. Each save overwrites the previous value and
 * reaches disk asynchronously.
 */
package com.dalribex.template.storage;

import com.dalribex.template.utils.PreferenceUtil;

public class AppCache {

    public static void saveCustomerHotline(String hotline) {
        PreferenceUtil.getInstance().putString("CustomerHotline", hotline);
    }

    public static void saveCancelOrderCount(String count) {
        PreferenceUtil.getInstance().putString("CancelOrderCount", count);
    }

    /**
     * Holds a JSON text; StartupTest expects it to contain the release's versionName.
     */
    public static void saveVersionData(String json) {
        PreferenceUtil.getInstance().putString("VersionData", json);
    }

    public static void saveIfApprovePassDeposit(String approve) {
        PreferenceUtil.getInstance().putString("IfApprovePassDeposit", approve);
    }

    public static void saveDepositText(String text) {
        PreferenceUtil.getInstance().putString("DepositText", text);
    }

    public static void saveAuthenDay(String days) {
        PreferenceUtil.getInstance().putString("AuthenDay", days);
    }
}
