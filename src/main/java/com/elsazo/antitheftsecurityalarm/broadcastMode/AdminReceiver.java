package com.elsazo.antitheftsecurityalarm.broadcastMode;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that SettingActivity's "prevent app" option asks for; its policy
 * (res/xml/device_admin.xml) allows locking the screen.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
