package com.sylevel.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.sylevel.billing.BillingTestData.PRODUCT
import com.sylevel.billing.BillingTestData.SUBSCRIPTION
import com.sylevel.billing.BillingTestData.app
import com.sylevel.billing.BillingTestData.idle
import com.sylevel.billing.BillingTestData.purchase
import com.sylevel.billing.BillingTestData.result
import com.sylevel.billing.BillingTestData.testManager
import android.database.sqlite.SQLiteConstraintException
import android.os.Looper
import android.os.SystemClock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.sylevel.billing.db.BillingDbHelper
import com.sylevel.billing.db.PendingBillingActionsTable
import com.sylevel.billing.db.types.PendingBillingAction
import quanovex.biz.pushupcounter.TestSupport

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun keepsOnlyVerifiedPurchasesAndAcknowledgesNewOnes() {
        val ok = result(BillingResponseCode.OK)
        val good = purchase(PRODUCT, "t1")
        val forged = purchase(SUBSCRIPTION, "t2", signer = BillingTestData.newKeyPair().private)

        // The app's placeholder key verifies nothing: the app stays unpaid
        app.billingManager.onQueryPurchasesResponse(ok, listOf(good))
        assertFalse(app.billingManager.isProductPurchased(PRODUCT))

        val manager = testManager()
        val acknowledged = mutableListOf<NewPurchaseResponse>()
        manager.newPurchaseLiveData.observeForever { acknowledged += it.peekContent() }
        manager.onPurchasesUpdated(ok, listOf(good, forged, purchase("other", "t3", acknowledged = true),
            purchase(SUBSCRIPTION, "t4", pending = true)))
        idle()
        assertTrue(manager.isProductPurchased(PRODUCT))
        assertFalse(manager.isProductPurchased(SUBSCRIPTION))
        assertTrue(manager.isProductPendingPurchase(SUBSCRIPTION))
        // Only the new, verified, purchased item is acknowledged; with no store that fails
        assertEquals(listOf("t1"), acknowledged.map { it.purchase.purchaseToken })
        assertEquals(NewPurchaseResponse.AcknowledgeState.FAILED, acknowledged.last().acknowledgeState)

        // A failed acknowledge is tried again on the next query
        manager.onQueryPurchasesResponse(ok, listOf(good))
        idle()
        assertEquals(listOf("t1", "t1"), acknowledged.map { it.purchase.purchaseToken })
    }

    @Test
    fun keepsFailedConsumeForLater() {
        val manager = testManager()
        val owned = listOf(purchase(PRODUCT, "t1", acknowledged = true))
        val consumed = mutableListOf<ConsumeResponse>()
        val errors = mutableListOf<BillingError>()
        manager.purchaseConsumedLiveData.observeForever { consumed += it.peekContent() }
        manager.billingErrorLiveData.observeForever { errors += it.peekContent() }
        manager.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned)

        // No connection: stored for later and hidden from the purchases, also after a new query
        manager.onConsumeResponse(result(BillingResponseCode.SERVICE_UNAVAILABLE), "t1")
        idle()
        assertEquals(10992, consumed.last().responseCode)
        manager.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned)
        assertFalse(manager.isProductPurchased(PRODUCT))

        // Other failures are errors, not stored
        manager.onConsumeResponse(result(BillingResponseCode.DEVELOPER_ERROR), "t9")
        idle()
        assertEquals(BillingResponseCode.DEVELOPER_ERROR, errors.last().code)

        // Stored consumes are retried one after another; a failed retry does not block the next
        manager.onConsumeResponse(result(BillingResponseCode.NETWORK_ERROR), "t2")
        repeat(2) {
            val before = consumed.size
            manager.consumePendingConsumables()
            idle()
            assertEquals(before + 1, consumed.size)
        }

        // The later consume succeeds: the stored action is done, so the token is no longer hidden
        manager.onConsumeResponse(result(BillingResponseCode.OK), "t1")
        idle()
        assertEquals("t1", consumed.last().token)
        assertEquals(BillingResponseCode.OK, consumed.last().responseCode)
        manager.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned)
        assertTrue(manager.isProductPurchased(PRODUCT))
    }

    @Test
    fun retriesTheConnectionWithBackoffAfterDisconnect() {
        val manager = testManager()
        var setups = 0
        manager.billingUnavailableLiveData.observeForever { setups++ }
        idle()
        assertEquals(1, setups)
        val looper = shadowOf(Looper.getMainLooper())
        val start = SystemClock.uptimeMillis()
        // Two disconnects in a row: retries after 5 s, then after a doubled 10 s
        manager.onBillingServiceDisconnected()
        manager.onBillingServiceDisconnected()
        idle()
        assertEquals(start + 5000, looper.nextScheduledTaskTime.toMillis())
        assertEquals(start + 10000, looper.lastScheduledTaskTime.toMillis())
        looper.idleFor(Duration.ofMillis(4999))
        assertEquals(1, setups)
        // The real client is asked again and answers (no store: unavailable)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(2, setups)
    }

    @Test
    fun failedUpdateOfAPendingActionEndsItsTransaction() {
        val db = BillingDbHelper.getInstance(app).writableDatabase
        val table = PendingBillingActionsTable(db)
        val action = PendingBillingAction().apply { type = PendingBillingAction.Type.Consume; token = "t1"; errorMessage = "failed" }
        action.id = table.insertRecord(action)
        action.errorMessage = null // the column is NOT NULL
        assertThrows(SQLiteConstraintException::class.java) { table.updateRecord(action) }
        assertFalse(db.inTransaction())
    }
}
