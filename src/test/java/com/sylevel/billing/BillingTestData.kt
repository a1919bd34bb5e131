/*
 * Helpers shared by the billing tests. A key pair made once signs purchase JSON, so managers built
 * by testManager accept those purchases, while pairs from newKeyPair sign forgeries.
 * ProductDetails are built from JSON through their declared String constructor by reflection.
 * useManager swaps the app's manager field the same way, and idle drains the paused main looper.
 */
package com.sylevel.billing

import android.os.Looper
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quanovex.biz.pushupcounter.MainActivity
import quanovex.biz.pushupcounter.PushUpCounterApp
import quanovex.biz.pushupcounter.WorkoutTestHelper
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.util.Base64

/** Test-only purchases signed with a key pair made here, and store product details. */
object BillingTestData {
    const val PRODUCT = "pushups_remove_ads"
    const val SUBSCRIPTION = "pushups_remove_ads_subscription"

    /**
     * Made once, when the object is first used, and shared by all tests, so every purchase()
     * without a signer verifies against publicKey.
     */
    val keys: KeyPair = newKeyPair()
    /**
     * The X.509 encoding of the RSA key in standard Base64, the form that Security.verifyPurchase
     * takes as its key string.
     */
    val publicKey: String = Base64.getEncoder().encodeToString(keys.public.encoded)

    /**
     * 1024-bit RSA. Each call gives a fresh pair, so purchases signed with it fail against
     * publicKey.
     */
    fun newKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()

    /**
     * This is a getter, so it reads the current test's application on each access instead of
     * caching one.
     */
    val app get() = RuntimeEnvironment.getApplication() as PushUpCounterApp

    /**
     * Runs the tasks that are due now. Delayed tasks stay queued until the clock is advanced, as
     * in the backoff test.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun result(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

    /** A billing manager that verifies against the test key. */
    fun testManager(key: String = publicKey) = BillingManager(app, IBillingKeyProvider { key }, app)

    /**
     * Builds purchase JSON with purchaseState 4 when pending and 0 otherwise. It signs the UTF-8
     * bytes with SHA1withRSA and returns the JSON with the Base64 signature. For example,
     * purchase(PRODUCT, "t1") is state 0, not acknowledged, and signed with keys.private.
     */
    fun purchase(
        productId: String, token: String, pending: Boolean = false, acknowledged: Boolean = false,
        profileId: String? = null, signer: PrivateKey = keys.private
    ): PurchasedItem {
        val json = JSONObject().put("productId", productId).put("purchaseToken", token)
            .put("purchaseState", if (pending) 4 else 0).put("acknowledged", acknowledged)
        // The key is left out entirely when no profile id is given.
        if (profileId != null) json.put("obfuscatedProfileId", profileId)
        val data = json.toString()
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(signer); update(data.toByteArray()); sign()
        }
        return PurchasedItem(data, Base64.getEncoder().encodeToString(signature))
    }

    fun inAppDetails(): ProductDetails = details(
        """{"productId":"$PRODUCT","type":"inapp","title":"Remove ads","name":"Remove ads","description":"No ads forever",
        "oneTimePurchaseOfferDetails":{"priceAmountMicros":1990000,"priceCurrencyCode":"EUR","formattedPrice":"EUR 1.99"}}"""
    )

    fun subscriptionDetails(): ProductDetails = details(
        """{"productId":"$SUBSCRIPTION","type":"subs","title":"No ads","name":"No ads","description":"No ads monthly",
        "subscriptionOfferDetails":[{"basePlanId":"monthly","offerIdToken":"offer-token","offerTags":[],
        "pricingPhases":[{"billingPeriod":"P1M","priceCurrencyCode":"EUR","formattedPrice":"EUR 0.99",
        "priceAmountMicros":990000,"recurrenceMode":1,"billingCycleCount":0}]}]}"""
    )

    /**
     * Reaches the declared String constructor by reflection and makes it accessible, so the
     * details come straight from the JSON above.
     */
    private fun details(json: String): ProductDetails =
        ProductDetails::class.java.getDeclaredConstructor(String::class.java)
            .apply { isAccessible = true }.newInstance(json)

    /** Puts [manager] in the app's place, as if the app had built it. */
    fun useManager(manager: BillingManager) {
        // Overwrites the private field by reflection. If the field name does not match one in
        // PushUpCounterApp, this throws NoSuchFieldException.
        PushUpCounterApp::class.java.getDeclaredField("billingManager")
            .apply { isAccessible = true }.set(app, manager)
    }

    /** Starts the main screen; the host hands over the bound MediaPlayerService. */
    fun startMainActivity(): MainActivity = WorkoutTestHelper.openMainScreen(method = null).also { idle() }
}
