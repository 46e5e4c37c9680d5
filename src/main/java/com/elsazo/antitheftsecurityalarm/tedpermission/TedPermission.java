/*
 * Works as a builder: the three setters store their values and return this, and check does the
 * work, so the permissions and the listener must be set before check runs. check keeps only the
 * permissions not yet granted. When some are missing, the OK button of a dialog adds a
 * RequestFragment, which asks the system for them and reports the result to the same listener.
 */
package com.elsazo.antitheftsecurityalarm.tedpermission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * Checks a set of runtime permissions. All granted: onPermissionGranted at once. Otherwise the
 * rationale is shown, the missing ones are requested, and the listener gets the answer.
 */
public class TedPermission {

    private static final int REQUEST_CODE = 10;

    private final Context context;

    private PermissionListener permissionListener;

    private String rationaleMessage;

    private String[] permissions;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        return this;
    }

    public TedPermission setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        // Declared final so that the dialog's click handler can hand this same list to the
        // fragment.
        final ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionListener.onPermissionGranted();
            return;
        }
        // setCancelable(false) means the OK button is the only way to close the dialog.
        new AlertDialog.Builder(context).setMessage(rationaleMessage).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both fields must be set before the fragment is added, because its
                        // onCreate reads them to make the request. The cast requires the context
                        // to be a FragmentActivity.
                        RequestFragment fragment = new RequestFragment();
                        fragment.permissionListener = permissionListener;
                        fragment.missing = missing;
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "TedPermission").commitNow();
                    }
                }).show();
    }

    /**
     * Headless fragment that asks for the missing permissions and receives the answer.
     */
    public static class RequestFragment extends Fragment {

        PermissionListener permissionListener;

        ArrayList<String> missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The request starts as soon as the fragment is created, so adding the fragment is
            // what brings up the system prompt.
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ArrayList<String> denied = new ArrayList<String>();
            // grantResults lines up with permissions by index. Example: permissions {CAMERA,
            // SEND_SMS} with results {granted, denied} give denied = [SEND_SMS].
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // The fragment removes itself before notifying the listener, so a later check adds a
            // fresh one.
            getFragmentManager().beginTransaction().remove(this).commit();
            if (denied.isEmpty()) {
                permissionListener.onPermissionGranted();
            } else {
                permissionListener.onPermissionDenied(denied);
            }
        }
    }
}
