/*
 * Static helper for reading the grant results of a runtime permission request.
 */
package com.elsazo.antitheftsecurityalarm.Helper;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {

    /**
     * True when there is at least one result and every result is PERMISSION_GRANTED.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array, as delivered when the request is interrupted, counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
