package quanovex.biz.vmsoftlib.utils.permissions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

object NeverAskAgainPermissionHelper {

    private const val PREF_FILE = "permission_prompt_preferences"

    /**
     * Checking if "never ask again button" is selected.
     *
     * @param activity with the activity for finding the activity context.
     * @param permission String containing the permission for check.
     * @return boolean with true: "never ask agin" is selected and false: "never ask again" is not selected
     */
    @JvmStatic
    @SuppressLint("ObsoleteSdkInt")
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun isNeverAskAgainSelected(activity: Activity, permission: String): Boolean {
        // Before any denial is stored both sides are false, so the result is false. After a
        // denial, a rationale means the user can still be asked, while no rationale means the
        // system dialog will not show again. Needs setPermissionDeclined to be called on each
        // denial.
        return isPermissionDeclined(activity, permission) != activity.shouldShowRequestPermissionRationale(permission)
    }

    /**
     * isPermissionDeclined check if permission is already declined.
     */
    @JvmStatic
    private fun isPermissionDeclined(context: Context, permission: String): Boolean {
        // Missing entry reads as false, meaning the permission was never declined.
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getBoolean(permission, false)
    }

    /**
     * User has declined permission once more, so, remember it
     */
    @JvmStatic
    fun setPermissionDeclined(context: Context, permission: String) {
        val sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Only ever set to true; nothing here clears the flag once the permission is granted.
        editor.putBoolean(permission, true)
        // apply writes asynchronously, so a read right after sees the in-memory value.
        editor.apply()
    }
}
