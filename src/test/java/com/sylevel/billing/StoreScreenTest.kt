/*
 * Tests the store screen's list by pushing product data straight into the app manager's
 * productsDataMapLiveData. show() builds a map of one subscription and one one-time product, each
 * with an optional purchase. row() forces a layout so that view holders exist. The first pass
 * checks the rows and their buttons for a bought plan and a pending product. The second connects
 * the manager and expects buying to fail with the disconnected-service toast.
 */
package com.sylevel.billing

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.sylevel.billing.BillingTestData.PRODUCT
import com.sylevel.billing.BillingTestData.app
import com.sylevel.billing.BillingTestData.idle
import com.sylevel.billing.BillingTestData.purchase
import com.sylevel.billing.BillingTestData.result
import com.sylevel.billing.data.ProductData
import com.sylevel.billing.data.ProductDataMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.pushupcounter.billing.SubscriptionsActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoreScreenTest {
    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun showsProductRowsAndRunsTheirActions() {
        val manager = app.billingManager
        val activity = Robolectric.buildActivity(SubscriptionsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Uptime past the purchase button's misclick guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        fun row(position: Int): View {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        fun show(subscription: PurchasedItem?, product: PurchasedItem?) {
            // Replaces the whole map on the main thread; idle then lets the list rebuild from it.
            manager.productsDataMapLiveData.value = ProductDataMap().apply {
                put(BillingTestData.SUBSCRIPTION, ProductData(ProductData.Type.SUB, BillingTestData.subscriptionDetails())
                    .apply { setPurchase(subscription) })
                put(PRODUCT, ProductData(ProductData.Type.INAPP, BillingTestData.inAppDetails()).apply { setPurchase(product) })
            }
            idle()
        }

        // A bought monthly plan and a pending one-time product
        show(purchase(BillingTestData.SUBSCRIPTION, "s1", profileId = "uuid|monthly"), purchase(PRODUCT, "p1", pending = true))
        // Five rows: the subscriptions header at 0, the plan at 1, a button at 2, a row at 3 that
        // is not checked here, and the product at 4.
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.label_subscriptions), (row(0) as TextView).text)
        val plan = row(1)
        assertEquals("No ads (Monthly)", plan.findViewById<TextView>(R.id.textViewProductTitle).text)
        assertEquals(View.VISIBLE, plan.findViewById<View>(R.id.textViewStatus).visibility)
        // The plan is already bought, so its purchase button is disabled.
        assertFalse(plan.findViewById<Button>(R.id.buttonPurchase).isEnabled)
        // Cancel opens the store's subscription page for this product id and the app's package.
        plan.findViewById<Button>(R.id.buttonCancel).performClick()
        assertEquals("https://play.google.com/store/account/subscriptions?sku=pushups_remove_ads_subscription&package=quanovex.biz.pushupcounter",
            shadowOf(activity).nextStartedActivity.dataString)
        (row(2) as Button).performClick()
        assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(activity).nextStartedActivity.dataString)
        val product = row(4)
        assertEquals("EUR 1.99", product.findViewById<TextView>(R.id.textViewProductPrice).text)
        assertEquals(View.VISIBLE, product.findViewById<View>(R.id.textViewPendingPurchase).visibility)
        // A pending purchase blocks buying, so the click only shows the pending toast.
        product.findViewById<Button>(R.id.buttonPurchase).performClick()
        assertEquals(activity.getString(R.string.purchase_pending_toast), ShadowToast.getTextOfLatestToast())

        // Once the store connects, buying hands the product to Play Billing, which has no store here
        manager.onBillingSetupFinished(result(BillingResponseCode.OK))
        // Delivers details for the one-time product, the one bought below.
        manager.onProductDetailsResponse(result(BillingResponseCode.OK), listOf(BillingTestData.inAppDetails()))
        idle()
        // Clears both purchases, so the product row offers a normal purchase again.
        show(null, null)
        row(4).findViewById<Button>(R.id.buttonPurchase).performClick()
        idle()
        // With no store present, the billing client's failure surfaces as this toast.
        assertEquals(activity.getString(R.string.billing_error_service_disconnected), ShadowToast.getTextOfLatestToast())
    }
}
