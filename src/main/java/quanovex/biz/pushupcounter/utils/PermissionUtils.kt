/*
 * Checks at run time whether the camera permission is currently granted; it only checks and never
 * asks the user.
 */
package quanovex.biz.pushupcounter.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {

    @JvmStatic
    fun hasCameraPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
    }
}
