// Stand-in for com.mukesh:permissions' OnPermissionListener: the answer to a permission request.
package com.mukesh.permissions;

import java.util.List;

public interface OnPermissionListener {
    void onPermissionsGranted(List<String> permissions);

    void onAllPermissionsGranted(List<String> permissions);

    void onPermissionsDenied(List<String> permissions);
}
