// Stand-in for the runtime-permission library's callback.
package com.permission.runtime;

public interface PermissionCallback {

    void toContinue();

    void toStop(String reason);
}
