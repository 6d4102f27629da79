/*
 * Requests runtime permissions for one Activity and reports the outcome through a
 * PermissionCallback. requestPermissions stores the pending list and the request code, and the
 * Activity must forward its result callback to onRequestPermissionsResult. That method checks the
 * permissions again instead of reading grant results. The stored code goes back to -1 after each
 * cycle, so a stale or mismatched result is ignored.
 */
package com.evlazo.common

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED

import androidx.core.content.ContextCompat

class PermissionHelper(val activity: Activity) {

    interface PermissionCallback {
        fun onPermissionGranted(requestCode: Int)
        fun onPermissionDenied()
    }

    var listener: PermissionCallback? = null

    var pendingPermissions: List<String>? = null
    /**
     * -1 means no request is in flight.
     */
    var requestCode = -1

    companion object {
        @JvmStatic
        fun hasPermissions(context: Context, permissions: ArrayList<String>?): Boolean {
            // A null or empty list counts as granted.
            permissions ?: return true
            if (permissions.isNotEmpty()) {
                for (permission in permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PERMISSION_GRANTED) {
                        return false
                    }
                }
                return true
            }
            return true
        }
    }

    fun requestPermissions(pendings: ArrayList<String>, requestCode: Int) {
        // Cleared first, so a call whose permissions are already granted leaves no request
        // pending.
        this.requestCode = -1
        if (!hasPermissions(activity, pendings)) {
            pendingPermissions = pendings
            this.requestCode = requestCode
            activity.requestPermissions(pendings.toTypedArray(), requestCode)
        } else {
            listener?.onPermissionGranted(requestCode)
        }
    }

    fun onRequestPermissionsResult(grantedRequestCode: Int) {
        if (grantedRequestCode == requestCode) {
            // Checks the live grant state: the callback reports granted only if every pending
            // permission is granted now.
            if (hasPermissions(activity, pendingPermissions as ArrayList<String>?)) {
                listener?.onPermissionGranted(grantedRequestCode)
            } else {
                listener?.onPermissionDenied()
            }
            this.pendingPermissions = null
        }
        this.requestCode = -1
    }
}
