// Stand-in for the permission callback of the XXPermissions library (com.hjq.permissions, old API),
// which is not served. Only the members the app calls.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or all asked permissions are granted; all is true when every one is. */
    void hasPermission(List<String> granted, boolean all);

    /** Some permissions were denied; quick is true when the system no longer asks (denied for good). */
    void noPermission(List<String> denied, boolean quick);
}
