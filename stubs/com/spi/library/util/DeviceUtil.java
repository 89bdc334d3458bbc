// Stand-in for the API library's device helper: the telephony device id, null when it can't be read.
package com.spi.library.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    public static String getDeviceId(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
