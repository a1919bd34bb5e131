/*
 * Robolectric tests of how the main screen reacts to a stored consent status combined with a
 * stored count of consent requests. Each test seeds both preference stores through
 * consentWithoutAds before it starts the activity. It then checks for a dialog, for the counter
 * and for the banner container. With a count of 0 the screen asks once more, raises the count to 1
 * and shows the banner. With a count of 1 the no-ads dialog appears, and its negative button
 * finishes the activity.
 */
package com.sylevel.ads

import android.content.Context
import android.content.DialogInterface
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentInformation
import com.sylevel.billing.BillingTestData
import com.sylevel.billing.BillingTestData.app
import com.sylevel.billing.BillingTestData.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.TestSupport

/** The consent service answers (consent status known) but the user allowed no ads. */
@RunWith(RobolectricTestRunner::class)
class AdsConsentTest {
    @After
    fun tearDown() = TestSupport.reset()

    private fun consentWithoutAds(requestCount: Int, status: Int = ConsentInformation.ConsentStatus.OBTAINED) {
        // commit() writes synchronously, so both values are stored before startMainActivity reads
        // them; the status defaults to OBTAINED.
        app.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE).edit()
            .putInt("consent_status", status).commit()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("com.sylevel.ads.consent.request.count", requestCount).commit()
    }

    @Test
    fun asksAgainOnceThenShowsTheBanner() {
        consentWithoutAds(0)
        val activity = BillingTestData.startMainActivity()
        assertNull(ShadowDialog.getLatestDialog())
        // The single extra request has raised the seeded count from 0 to 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("com.sylevel.ads.consent.request.count", 0))
        assertTrue(activity.findViewById<FrameLayout>(R.id.adViewContainer).getChildAt(0) is AdView)
    }

    @Test
    fun consentFormClosedWithoutConsentShowsTheNoAdsDialog() {
        // REQUIRED with the count already at 1 stands for a form that was closed without consent,
        // so the no-ads dialog is expected instead of another request.
        consentWithoutAds(1, ConsentInformation.ConsentStatus.REQUIRED)
        BillingTestData.startMainActivity()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun noAdsDialogQuitsTheApp() {
        consentWithoutAds(1)
        val activity = BillingTestData.startMainActivity()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // While the dialog is up, no banner has been added to the container.
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.adViewContainer).childCount)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the work that the click posted to the main looper before isFinishing is checked.
        idle()
        assertTrue(activity.isFinishing)
    }
}
