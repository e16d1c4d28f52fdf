// Stand-in for com.mukesh:permissions' EasyPermissions: checks and requests runtime permissions through
// androidx core and sorts the answer into granted and denied for the listener.
package com.mukesh.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {
    private static final int REQUEST_CODE = 0x7e57;
    private final Activity activity;
    private final OnPermissionListener listener;

    private EasyPermissions(Activity activity, OnPermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean hasPermission(String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public void request(String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (!granted.isEmpty()) listener.onPermissionsGranted(granted);
        if (!denied.isEmpty()) listener.onPermissionsDenied(denied);
        else if (!granted.isEmpty()) listener.onAllPermissionsGranted(granted);
    }

    public static class Builder {
        private Activity activity;
        private OnPermissionListener listener;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder listener(OnPermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public EasyPermissions build() {
            return new EasyPermissions(activity, listener);
        }
    }
}
