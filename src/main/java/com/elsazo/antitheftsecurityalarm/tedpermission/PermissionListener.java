/*
 * Receives the outcome of a permission check: all granted, or the denied names.
 */
package com.elsazo.antitheftsecurityalarm.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
