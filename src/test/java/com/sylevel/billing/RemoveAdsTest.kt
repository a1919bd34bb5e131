/*
 * Tests that ad banners follow the purchase state. The first test installs a manager using the
 * test key, starts the main screen and sees the banner. It checks that the drawer entries and the
 * button open SubscriptionsActivity. It then feeds first a pending and then an acknowledged
 * purchase through onQueryPurchasesResponse, and checks the stored preferences, the hidden views
 * and LogActivity. The second test runs two more screens through their lifecycle and expects a
 * banner in each.
 */
package com.sylevel.billing

import android.view.View
import android.widget.FrameLayout
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.sylevel.billing.BillingTestData.PRODUCT
import com.sylevel.billing.BillingTestData.app
import com.sylevel.billing.BillingTestData.idle
import com.sylevel.billing.BillingTestData.purchase
import com.sylevel.billing.BillingTestData.result
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import quanovex.biz.pushupcounter.billing.SubscriptionsActivity
import quanovex.biz.pushupcounter.goals.presentation.editor.GoalEditorActivity
import quanovex.biz.pushupcounter.workout.manual.ManualWorkoutActivity
import quanovex.biz.pushupcounter.LogActivity
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.TestSupport

@RunWith(RobolectricTestRunner::class)
class RemoveAdsTest {
    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun verifiedPurchaseRemovesTheBanner() {
        val manager = BillingTestData.testManager()
        // Must happen before the activity starts, so the screen is built against this manager
        // instead of the one the app created.
        BillingTestData.useManager(manager)
        val activity = BillingTestData.startMainActivity()
        val container = activity.findViewById<FrameLayout>(R.id.adViewContainer)
        // No store here: billing is unavailable and the banner shows
        assertTrue(container.getChildAt(0) is AdView)

        val menu = activity.findViewById<NavigationView>(R.id.navigationView).menu
        // With nothing pending, both drawer entries and the button open the store
        menu.performIdentifierAction(R.id.action_remove_ads, 0)
        menu.performIdentifierAction(R.id.action_products_subs, 0)
        activity.findViewById<View>(R.id.buttonRemoveAds).performClick()
        // Three starts were queued, one for each action above. Each pass of nextStartedActivity
        // takes the oldest one, and all must target the store screen.
        repeat(3) {
            assertEquals(SubscriptionsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // A pending purchase shows its text, and the remove-ads entry only a toast
        manager.onQueryPurchasesResponse(result(BillingResponseCode.OK), listOf(purchase(PRODUCT, "t1", pending = true)))
        // Lets the manager's update reach the screen before the views are read.
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textViewPendingPurchase).visibility)
        menu.performIdentifierAction(R.id.action_remove_ads, 0)
        assertEquals(activity.getString(R.string.purchase_pending_toast), ShadowToast.getTextOfLatestToast())

        // The same token, now purchased and acknowledged, so it verifies against the test key and
        // counts as bought.
        manager.onQueryPurchasesResponse(result(BillingResponseCode.OK), listOf(purchase(PRODUCT, "t1", acknowledged = true)))
        idle()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The purchase is kept in the default preferences as a flag together with its token.
        assertTrue(prefs.getBoolean("pref_no_ads_purchased", false))
        assertEquals("t1", prefs.getString("pref_no_ads_purchased_token", null))
        // The banner is removed and its container hidden, not just emptied.
        assertEquals(0, container.childCount)
        assertEquals(View.GONE, container.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.buttonRemoveAds).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.textViewPendingPurchase).visibility)
        // Both store entries leave the drawer once the purchase is recorded.
        assertFalse(menu.findItem(R.id.action_remove_ads).isVisible)
        assertFalse(menu.findItem(R.id.action_products_subs).isVisible)
        // The other banner screens read the same flag
        val log = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        idle()
        assertEquals(View.GONE, log.findViewById<View>(R.id.adViewContainer).visibility)
    }

    @Test
    fun goalEditorAndManualWorkoutShowTheBannerUntilPurchased() {
        // No manager is swapped in here, so the app's own manager leaves both screens unpaid.
        for (screen in listOf(GoalEditorActivity::class.java, ManualWorkoutActivity::class.java)) {
            val controller = Robolectric.buildActivity(screen).setup()
            idle()
            val container = controller.get().findViewById<FrameLayout>(R.id.adViewContainer)
            assertEquals(View.VISIBLE, container.visibility)
            assertTrue(container.getChildAt(0) is AdView)
            // Runs each screen through pause, resume and destroy, so the test also fails if those
            // callbacks throw while a banner is attached.
            controller.pause().resume().pause().stop().destroy()
            idle()
        }
    }
}
