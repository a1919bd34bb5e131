/*
 * Stores the chosen light, dark or system theme in the default SharedPreferences by enum ordinal
 * and applies it process-wide through AppCompatDelegate's night mode. setAppTheme(context)
 * re-applies whatever is stored.
 */
package quanovex.biz.pushupcounter.settings.theme

import android.content.Context
import android.os.Build
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import kotlin.jvm.JvmStatic
import quanovex.biz.pushupcounter.R

object ThemeManager {

    /**
     * Following the system theme is the default only from Android Q; older versions start in
     * Light.
     */
    private val defaultTheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        Theme.System
    } else {
        Theme.Light
    }

    @JvmStatic
    fun setAppTheme(context: Context) {
        setAppTheme(context, getAppTheme(context))
    }

    @JvmStatic
    fun getAppTheme(context: Context): Theme {
        val pres = PreferenceManager.getDefaultSharedPreferences(context)
        val theme = pres.getInt(
                context.getString(R.string.pref_key_theme),
                defaultTheme.ordinal)
        // Because lookup is by ordinal, reordering Theme changes what saved values mean, and a
        // stored number outside 0..2 throws.
        return Theme.values()[theme]
    }

    @JvmStatic
    fun setAppTheme(context: Context, theme: Theme) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt(
                context.getString(R.string.pref_key_theme),
                theme.ordinal)
        // The choice is saved before it is applied, so getAppTheme already returns it when the
        // night-mode change recreates activities.
        editor.apply()
        changeAppTheme(theme)
    }

    @JvmStatic
    fun showChangeThemeDialog(context: Context) {
        ThemeActivity.start(context)
    }

    @JvmStatic
    private fun changeAppTheme(theme: Theme) {
        val themeId = when (theme) {
            Theme.Light -> AppCompatDelegate.MODE_NIGHT_NO
            Theme.Dark -> AppCompatDelegate.MODE_NIGHT_YES
            Theme.System -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        AppCompatDelegate.setDefaultNightMode(themeId)
    }

    enum class Theme(@StringRes val nameResId: Int) {
        Light(R.string.preference_theme_light),
        Dark(R.string.preference_theme_dark),
        System(R.string.preference_theme_system)
    }
}
