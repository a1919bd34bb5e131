/*
 * Checks the About screen and the main screen's navigation drawer. Each action is judged by the
 * intent it records as started, read from Robolectric's shadow, and no target screen is run.
 */
package quanovex.biz.pushupcounter

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.Button
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quanovex.biz.pushupcounter.feedback.FeedbackActivity
import quanovex.biz.pushupcounter.settings.theme.ThemeActivity

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun showsVersionAndLinksAndOpensFeedback() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

        val appInfo = activity.findViewById<TextView>(R.id.textViewAboutAppInfo).text.toString()
        // The text must hold the version as "name (code)". The message argument prints the actual
        // text when the check fails.
        assertTrue(appInfo, appInfo.contains("${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"))
        // Both texts need at least one URL span and LinkMovementMethod, without which the spans
        // would not react to taps.
        for (id in listOf(R.id.textViewAboutDeveloperInfo, R.id.textViewAboutThanksInfo)) {
            val textView = activity.findViewById<TextView>(id)
            val text = textView.text as Spanned
            assertTrue(text.getSpans(0, text.length, URLSpan::class.java).isNotEmpty())
            assertTrue(textView.movementMethod is LinkMovementMethod)
        }

        activity.findViewById<Button>(R.id.buttonSendFeedback).performClick()
        assertEquals(FeedbackActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun drawerLinksOpenPagesSettingsAndTheme() {
        // Robolectric hands MainActivity no binder for MediaPlayerService on its own, so the
        // service is created here. Its binder is then registered for that component.
        val service = Robolectric.setupService(MediaPlayerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MediaPlayerService::class.java), service.onBind(Intent()))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val menu = activity.findViewById<NavigationView>(R.id.navigationView).menu
        // Performs a drawer action, runs the posted work and returns the next recorded start. That
        // start is null if the action launched nothing.
        fun select(itemId: Int): Intent {
            menu.performIdentifierAction(itemId, 0)
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(activity).nextStartedActivity
        }
        val appPage = app.getString(R.string.app_page_url)

        // Share opens a chooser that wraps an ACTION_SEND intent. The text of that intent must
        // include the app page URL.
        val chooser = select(R.id.action_share)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated on newer API levels, hence the suppression.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains(appPage))

        // Rate opens the app page and more apps opens the developer page, both as data of a view
        // intent.
        val rate = select(R.id.action_rate)
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(Uri.parse(appPage), rate.data)
        val moreApps = select(R.id.action_more_apps)
        assertEquals(Uri.parse(app.getString(R.string.dev_page_url)), moreApps.data)
        assertEquals(SettingsActivity::class.java.name, select(R.id.action_settings).component!!.className)
        assertEquals(ThemeActivity::class.java.name, select(R.id.action_change_theme).component!!.className)
        // Runs the rest of the lifecycle so that the activity's teardown happens inside the test.
        controller.pause().stop().destroy()
    }
}
