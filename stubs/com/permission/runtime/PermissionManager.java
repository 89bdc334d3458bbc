// Stand-in for the runtime-permission library: asks Android for what is not granted yet.
package com.permission.runtime;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionManager {

    private static final PermissionManager instance = new PermissionManager();
    private PermissionCallback callback;

    public static PermissionManager getInstance() {
        return instance;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        this.callback = callback;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, 1);
                return;
            }
        }
        callback.toContinue();
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        StringBuilder denied = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.append(permissions[i]).append(' ');
            }
        }
        if (denied.length() == 0) {
            callback.toContinue();
        } else {
            callback.toStop(denied.toString().trim());
        }
    }
}
