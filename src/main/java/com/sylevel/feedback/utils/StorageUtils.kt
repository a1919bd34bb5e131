/*
 * Reports low storage when usable space on the cache directory's volume is under 10 percent of its
 * total. For example, 9 GB free of 100 GB gives 9, which counts as low.
 */
package com.sylevel.feedback.utils

import android.annotation.SuppressLint
import android.content.Context
import kotlin.jvm.JvmStatic

internal object StorageUtils {
    @SuppressLint("UsableSpace")
    @JvmStatic
    fun isDeviceInLowStorageState(context: Context): Boolean {
        val cacheDir = context.cacheDir
        return (cacheDir.usableSpace * 100) / cacheDir.totalSpace < 10
    }
}
