/*
 * Checks Security.verifyPurchase with a purchase signed by the test key. Only the exact signed
 * JSON with its own signature and the matching Base64 key passes.
 */
package com.sylevel.billing

import com.sylevel.billing.BillingTestData.PRODUCT
import com.sylevel.billing.BillingTestData.publicKey
import com.sylevel.billing.BillingTestData.purchase
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quanovex.biz.pushupcounter.TestSupport

@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun verifiesOnlyDataSignedWithTheKey() {
        val good = purchase(PRODUCT, "t1")
        assertTrue(Security.verifyPurchase(publicKey, good.originalJson, good.signature))
        // Changed data, another signer, an empty or a non-Base64 key all fail
        assertFalse(Security.verifyPurchase(publicKey, good.originalJson.replace("t1", "t2"), good.signature))
        val forged = purchase(PRODUCT, "t1", signer = BillingTestData.newKeyPair().private)
        assertFalse(Security.verifyPurchase(publicKey, forged.originalJson, forged.signature))
        // A bad key must make the method return false; if it threw instead, assertFalse would not
        // be reached and the test would fail.
        assertFalse(Security.verifyPurchase("", good.originalJson, good.signature))
        assertFalse(Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", good.originalJson, good.signature))
        assertFalse(Security.verifyPurchase(publicKey, good.originalJson, ""))
    }
}
