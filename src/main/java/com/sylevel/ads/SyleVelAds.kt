package com.sylevel.ads

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.sylevel.ads.config.AdRequestConfiguration
import com.sylevel.ads.config.AdSizeType

/**
 * Main Object used for many functionality such as: setting up consent for EU, initialize and so on.
 */
object SyleVelAds {

    private const val LOG_TAG = "SyleVelAds"

    private const val CONSENT_REQUEST_COUNT = "com.sylevel.ads.consent.request.count"


    /**
     * Checks if the user has given the requested consent for all vendor requested purposes and legitimate interests
     */
    @JvmStatic
    fun canShowAds(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)

        val purposeConsent = sp.getString("IABTCF_PurposeConsents", "") ?: ""
        val vendorConsent = sp.getString("IABTCF_VendorConsents", "") ?: ""
        val vendorLI = sp.getString("IABTCF_VendorLegitimateInterests", "") ?: ""
        val purposeLI = sp.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""

        // Vendor 755 is looked up by position in the vendor bit strings. A missing or too short
        // string counts as no consent.
        val vendorIdConsent = hasAttribute(vendorConsent, 755)
        val vendorIdLI = hasAttribute(vendorLI, 755)

        // Purpose 1 requires real consent. Purposes 2, 7, 9 and 10 accept either consent or
        // legitimate interest.
        return hasConsentFor(listOf(1), purposeConsent, vendorIdConsent) &&
                hasConsentOrLegitimateInterestFor(listOf(2, 7, 9, 10), purposeConsent, purposeLI, vendorIdConsent, vendorIdLI)
    }

    /**
     * Checks if the user has given the requested consent for all vendor requested purposes and legitimate interests
     */
    private fun canShowPersonalizedAds(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)

        val purposeConsent = sp.getString("IABTCF_PurposeConsents", "") ?: ""
        val vendorConsent = sp.getString("IABTCF_VendorConsents", "") ?: ""
        val vendorLI = sp.getString("IABTCF_VendorLegitimateInterests", "") ?: ""
        val purposeLI = sp.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""

        val vendorIdConsent = hasAttribute(vendorConsent, 755)
        val vendorIdLI = hasAttribute(vendorLI, 755)

        // Same rule as canShowAds, except purposes 3 and 4 also require real consent. This makes
        // it the stricter of the two checks.
        return hasConsentFor(listOf(1, 3, 4), purposeConsent, vendorIdConsent) &&
                hasConsentOrLegitimateInterestFor(listOf(2, 7, 9, 10), purposeConsent, purposeLI, vendorIdConsent, vendorIdLI)
    }

    /**
     * Creates an ad request.
     *
     * @return the ad request
     */
    @JvmStatic
    fun createAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        return builder.build()
    }

    /**
     * Creates a request configuration.
     *
     * @param configuration the ads base configuration
     * @return the request configuration
     */
    @JvmStatic
    fun createRequestConfiguration(configuration: AdRequestConfiguration): RequestConfiguration {
        val testDeviceIds = listOf(
            "B3EEABB8EE11C2BE770B684D95219ECB",
            "86FC5242B7FF273578FB36976F495CAB",
            "B9ADDD476DD7212194101C9DC8407BFF",
            "125385D5BE8BD8FFEAC98C07C8CB9916",
            "9237E6C269AAC1B93BBCDE9790CA1736",
            "A7705F14AAB813AE313F0168F16B6018",
            "93B66041BCAABB67A408C9B3E5F1712F",
            "67C1C514E2C8EB969026AD473F17F47E",
            "4BE06B394D7D05855E2F4EF73804C04E",
            "80A970F776F7221C061F9AF767BCF0B1",
            "1A4F9A5661E433C48A86397F16CF4656",
            "88BF3291CA7EC1EBB8ECDFDB04C22DCE",
            "FCE7F7804012C658827E15A28F5FC8BE",
            "8926A14D141A029A718C05EA28004C7B",
            "4FAC34FEDE45C8370366AE20C024CB8E",
            "FF5B7726E0588868EE9D73D05A8D3D49",
            "EBEBF8E3DF20EBDB04E19149A6EA1DBF",
            "CEE885BD245CF3B621301AB523720D45",
            "D691C189F59ED01E1569D92AD7EDA685",
            "8159466ED85F8C035887EDC05D9F211A",
            "A7E7B01E746F24C307775D3F1A6C8874",
            "C6ECC9D166F836FED663E29FA63403A2",
            "6C37535A597E03DFE5D27E21C1E19109",
            "4C9856A902311A23EF01C8A492A94993",
            "7BC77B907A61512E95CB71601B133639",
            "4949732B9A3FDE9E2229BCE6917F4577",
            "1FA988799BF2DF8A60ADBB16E55A5C55",
            "653003083BB050B66E4E4AF52C8513EC",
            "34361330DEE5ED5EF3E71B708C2D4FA9"

        )

        // Each configuration enum value maps one to one onto the SDK tag constant.
        val childDirectedValue = when(configuration.childDirectedTreatment) {
            AdRequestConfiguration.ChildDirectedTreatment.TRUE -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
            AdRequestConfiguration.ChildDirectedTreatment.FALSE -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
            AdRequestConfiguration.ChildDirectedTreatment.UNSPECIFIED -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
        }

        val underAgeConsentValue = when(configuration.underAgeConsent) {
            AdRequestConfiguration.UnderAgeConsent.TRUE -> RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
            AdRequestConfiguration.UnderAgeConsent.FALSE -> RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE
            AdRequestConfiguration.UnderAgeConsent.UNSPECIFIED -> RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED
        }

        val maxAdContentRating = when(configuration.maxAdContentRating) {
            AdRequestConfiguration.MaxAdContentRating.RATING_G -> RequestConfiguration.MAX_AD_CONTENT_RATING_G
            AdRequestConfiguration.MaxAdContentRating.RATING_MA -> RequestConfiguration.MAX_AD_CONTENT_RATING_MA
            AdRequestConfiguration.MaxAdContentRating.RATING_PG -> RequestConfiguration.MAX_AD_CONTENT_RATING_PG
            AdRequestConfiguration.MaxAdContentRating.RATING_T -> RequestConfiguration.MAX_AD_CONTENT_RATING_T
            AdRequestConfiguration.MaxAdContentRating.UNSPECIFIED -> ""
        }

        // The test device list is applied to every request configuration built here.
        val requestConfigurationBuilder = RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds)
            .setTagForChildDirectedTreatment(childDirectedValue)
            .setTagForUnderAgeOfConsent(underAgeConsentValue)
            .setMaxAdContentRating(maxAdContentRating)

        return requestConfigurationBuilder.build()
    }

    /**
     * Gets the adaptive banner size.
     */
    private fun getAdaptiveBannerSize(context: Context, targetContainer: View): AdSize {
        val configuration = context.resources.configuration
        val smallestWidthDp: Int = configuration.smallestScreenWidthDp
        val orientation: Int = configuration.orientation
        val dm: DisplayMetrics = context.resources.displayMetrics
        val density: Float = dm.density
        var adWidthPixels: Int
        // A 160 dpi screen with a smallest width of 600 dp in landscape uses the fixed BANNER
        // width instead of the container width.
        if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM && smallestWidthDp == 600 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adWidthPixels = AdSize.BANNER.getWidth()
        } else {
            // The container width is 0 until it has been laid out, and in that case the full
            // screen width in pixels is used. For example, 1080 px at density 2.75 gives an ad
            // width of 392 dp.
            adWidthPixels = targetContainer.width
            if (adWidthPixels > 0) {
                // adWidthPixels has been already determined.
            } else {
                adWidthPixels = dm.widthPixels
            }
        }
        // Pixels are converted to dp because the adaptive size is requested in dp, and the integer
        // conversion truncates the result.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    /**
     * Gets the consent information.
     *
     * @param context the context
     * @return the consent information
     */
    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation {
        return UserMessagingPlatform.getConsentInformation(context)
    }

    /**
     * Gets the number of consent form requests.
     *
     * @param context the context
     * @return the consent request count
     */
    internal fun getConsentRequestCount(context: Context): Int {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        return sp.getInt(CONSENT_REQUEST_COUNT, 0)
    }

    /**
     * Positions are 1-based, so index must be at least 1. For "0101" and index 2 the second
     * character is '1', giving true. A string shorter than index, including an empty one, gives
     * false.
     */
    private fun hasAttribute(input: String, index: Int): Boolean {
        return input.length >= index && input[index - 1] == '1'
    }

    /**
     * A null purpose list checks only the vendor consent. Otherwise every listed purpose must be
     * set in purposeConsent and the vendor consent must also be true.
     */
    private fun hasConsentFor(purposes: List<Int>?, purposeConsent: String, hasVendorConsent: Boolean): Boolean {
        return purposes?.let {
            for (p in purposes) {
                if (!hasAttribute(purposeConsent, p)) return false
            }
            hasVendorConsent
        } ?: hasVendorConsent
    }

    /**
     * A purpose passes if it has a legitimate interest together with the vendor legitimate
     * interest, or a consent together with the vendor consent. Any purpose that meets neither pair
     * fails the whole check. An empty list gives true.
     */
    private fun hasConsentOrLegitimateInterestFor(
        purposes: List<Int>,
        purposeConsent: String,
        purposeLI: String,
        hasVendorConsent: Boolean,
        hasVendorLI: Boolean
    ): Boolean {
        for (p in purposes) {
            val purposeLIValue = hasAttribute(purposeLI, p)
            val purposeConsentValue = hasAttribute(purposeConsent, p)
            if ((!purposeLIValue || !hasVendorLI) && (!purposeConsentValue || !hasVendorConsent)) {
                return false
            }
        }
        return true
    }

    /**
     * Increment the consent form request count.
     *
     * @param context the context
     */
    internal fun incrementConsentRequestCount(context: Context) {
        // This reads the value, adds one and writes it back. apply() saves asynchronously, so the
        // new value is visible in memory right away.
        val count = getConsentRequestCount(context) + 1

        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sp.edit()
        editor.putInt(CONSENT_REQUEST_COUNT, count)
        editor.apply()
    }

    /**
     * Initializes the Mobile Ads SDK.
     *
     * @param context the context
     */
    @JvmStatic
    fun initialize(context: Context) {
        // The mediation test devices are registered before the SDK starts.
        setupFaceBookMediationTestDevices()
        MobileAds.initialize(context)
    }

    /**
     * Initializes the Mobile Ads SDK.
     *
     * @param context  the context
     * @param listener the on ads initialized listener
     */
    @JvmStatic
    fun initialize(context: Context, listener: OnAdsInitializedListener?) {
        setupFaceBookMediationTestDevices()
        // The listener is optional and is called only when initialization completes.
        MobileAds.initialize(context) {
            listener?.let {
                listener.onAdsInitialized()
            }
        }
    }


    /**
     * Loads an adaptive banner.
     *
     * @param context  the context
     * @param targetContainer the FrameLayout that will contains the banner
     * @param adUnitId the ad unit id
     * @return the ad view
     */
    @JvmStatic
    fun loadAdaptiveBanner(context: Context, targetContainer: FrameLayout, adUnitId: String): AdView {
        val adView = AdView(context)
        adView.id = R.id.banner_adview
        adView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        adView.adUnitId = adUnitId
        // The view stays GONE and out of the container until an ad has loaded, so an empty ad
        // never takes up space.
        adView.visibility = View.GONE

        adView.adSize = getAdaptiveBannerSize(context, targetContainer)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // This clears any earlier banner so the container holds only this view.
                targetContainer.removeAllViews()
                targetContainer.addView(adView)
                val layoutParams = adView.layoutParams
                (layoutParams as? FrameLayout.LayoutParams)?.let {
                    it.gravity = Gravity.CENTER
                    adView.layoutParams = it
                    adView.visibility = View.VISIBLE
                    // The listener is swapped for an empty one so later loads do not add the same
                    // view again. A view that already has a parent cannot be added a second time.
                    adView.adListener = object : AdListener() { }
                }
            }
        }

        adView.loadAd(createAdRequest())
        return adView
    }

    /**
     * Loads a banner.
     *
     * @param context the context
     * @param targetContainer the container which will contain the banner
     * @param adUnitId the ad unit id
     * @param bannerType the banner type (mostly the size of the banner)
     * @return the ad view
     */
    @JvmStatic
    fun loadBanner(context: Context, targetContainer: FrameLayout, adUnitId: String, bannerType: AdSizeType): AdView {
        val adView = AdView(context)
        adView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        adView.adUnitId = adUnitId
        adView.visibility = View.GONE

        // Any other size type falls back to the standard BANNER size.
        val adSize = when(bannerType) {
            AdSizeType.FULL_BANNER -> AdSize.FULL_BANNER
            AdSizeType.LARGE_BANNER -> AdSize.LARGE_BANNER
            AdSizeType.LEADERBOARD -> AdSize.LEADERBOARD
            else -> AdSize.BANNER
        }
        adView.adSize = adSize
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // This clears any earlier banner so the container holds only this view.
                targetContainer.removeAllViews()
                targetContainer.addView(adView)
                val layoutParams = adView.layoutParams
                (layoutParams as? FrameLayout.LayoutParams)?.let {
                    it.gravity = Gravity.CENTER
                    adView.layoutParams = it
                    adView.visibility = View.VISIBLE
                    // The listener is swapped for an empty one so later loads do not add the same
                    // view again. A view that already has a parent cannot be added a second time.
                    adView.adListener = object : AdListener() { }
                }
            }
        }

        adView.loadAd(createAdRequest())
        return adView
    }

    private fun loadConsentForm(
        activity: Activity,
        consentInformation: ConsentInformation,
        listener: OnConsentFormListener
    ) {
        // A form that failed to show reports its error; otherwise the dismissal goes through the
        // obtained check, which decides from the stored consent whether ads can be shown.
        val onConsentFormDismissedListener =
            ConsentForm.OnConsentFormDismissedListener { loadAndShowError ->
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED || loadAndShowError == null) {
                    listener.onConsentStatusObtained()
                } else {
                    listener.onConsentStatusError(loadAndShowError.errorCode, loadAndShowError.message)
                }
            }

        UserMessagingPlatform.loadConsentForm(activity, { consentForm ->
            if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                consentForm.show(activity, onConsentFormDismissedListener)
            } else {
                listener.onConsentStatusObtained()
            }
        }) { error -> listener.onConsentStatusError(error.errorCode, error.message) }
    }

    /**
     * Loads an interstitial.
     *
     * @param context the context
     * @param adUnitId the ad unit id
     * @param callback the on ad load callback
     */
    @JvmStatic
    fun loadInterstitial(context: Context, adUnitId: String, callback: InterstitialAdLoadCallback) {
        InterstitialAd.load(
            context, adUnitId, createAdRequest(),
            callback
        )
    }

    /**
     * Opens the ad inspector debug screen.
     *
     * @param context the context
     */
    @JvmStatic
    fun openAdInspector(context: Context) {
        // A failure to open the inspector is only logged and is not reported to the caller.
        MobileAds.openAdInspector(context) { error ->
            if (error != null) {
                Log.e(LOG_TAG, "Ad Inspector failed to open: " + error.message)
            }
        }
    }

    /**
     * Sets up the ad container.
     *
     * @param activity the activity
     * @param containerId the container id
     */
    @JvmStatic
    fun setupAdContainer(activity: Activity, @IdRes containerId: Int) {
        val adContainerLayout = activity.findViewById<FrameLayout>(containerId)
        setupAdContainerInternal(adContainerLayout)
    }

    /**
     * Sets up the ad container.
     *
     * @param fragment the fragment
     * @param containerId the container id
     * @throws Exception fragment view not found
     */
    @JvmStatic
    @Throws(NullPointerException::class)
    fun setupAdContainer(fragment: Fragment, @IdRes containerId: Int) {
        // The fragment view is null before its view is created or after it is destroyed, and in
        // that case an exception is thrown.
        val adContainerLayout = fragment.view?.findViewById<FrameLayout>(containerId) ?: throw Exception("Fragment not initialized!")
        setupAdContainerInternal(adContainerLayout)
    }

    private fun setupAdContainerInternal(frameLayout: FrameLayout) {
        val context = frameLayout.context
        val adSize = getAdaptiveBannerSize(context, frameLayout)

        // Updates the height of the ad view with the proper height
        val adContainerLayoutParams = frameLayout.layoutParams
        // Fixing the container height to the adaptive ad height keeps the layout from shifting
        // when the ad arrives later.
        adContainerLayoutParams.height = adSize.getHeightInPixels(frameLayout.context)
        frameLayout.layoutParams = adContainerLayoutParams
    }


    /**
     * Sets up the ad container with static size
     *
     * @param activity the activity
     * @param containerId the container id
     * @param bannerType the banner type
     */
    @JvmStatic
    fun setupAdContainerWithStaticBannerSize(activity: Activity, @IdRes containerId: Int, bannerType: AdSizeType) {
        val adContainerLayout = activity.findViewById<View>(containerId)
        // This must match the size used in loadBanner so the container height fits the ad.
        val adSize = when(bannerType) {
            AdSizeType.FULL_BANNER -> AdSize.FULL_BANNER
            AdSizeType.LARGE_BANNER -> AdSize.LARGE_BANNER
            AdSizeType.LEADERBOARD -> AdSize.LEADERBOARD
            else -> AdSize.BANNER
        }

        // Updates the height of the ad view with the proper height
        val adContainerLayoutParams = adContainerLayout.layoutParams
        adContainerLayoutParams.height = adSize.getHeightInPixels(adContainerLayout.context)
        adContainerLayout.layoutParams = adContainerLayoutParams
    }

    /**
     * Sets up the ad container with static size
     *
     * @param parent the activity or fragment
     * @param containerId the container id
     * @param bannerType the banner type
     * @throws Exception if the view has not been initialized if the parent is a Fragment
     * @throws Exception parent not instance of Activity or Fragment
     */
    @JvmStatic
    @Throws(NullPointerException::class, Exception::class)
    fun setupBannerAdViewContainer(parent: Any, @IdRes containerId: Int, bannerType: AdSizeType) {
        // Only an Activity or a Fragment is accepted. Any other parent throws.
        val adContainerLayout = when(parent) {
            is Activity -> { parent.findViewById<FrameLayout>(containerId) }
            is Fragment -> { parent.view?.findViewById<FrameLayout>(containerId) ?: throw Exception("Fragment not initialized!") }
            else -> { throw Exception("Parent must be either Fragment or Activity!") }
        }
        // This must match the size used in loadBanner so the container height fits the ad.
        val adSize = when(bannerType) {
            AdSizeType.FULL_BANNER -> AdSize.FULL_BANNER
            AdSizeType.LARGE_BANNER -> AdSize.LARGE_BANNER
            AdSizeType.LEADERBOARD -> AdSize.LEADERBOARD
            else -> AdSize.BANNER
        }

        // Updates the height of the ad view with the proper height
        val adContainerLayoutParams = adContainerLayout.layoutParams
        adContainerLayoutParams.height = adSize.getHeightInPixels(adContainerLayout.context)
        adContainerLayout.layoutParams = adContainerLayoutParams
    }

    /**
     * Sets up the app consent for the EEA
     *
     * @param activity the activity
     * @param resetConsentParameters true if the consent form should always prompt the first consent form
     * @param requestConfiguration the request configuration
     * @param skipQuitDialog currently unused
     * @param listener the on ads consent listener
     */
    @JvmStatic
    fun setupConsent(
        activity: Activity,
        resetConsentParameters: Boolean,
        requestConfiguration: AdRequestConfiguration,
        skipQuitDialog: Boolean = false,
        listener: OnAdsConsentListener
    ) {

        // Check if the user consent has been given
        if (canShowPersonalizedAds(activity)) {
            MobileAds.setRequestConfiguration(createRequestConfiguration(requestConfiguration))
            listener.onAdsConsent()
            return
        }

        // Runs after the consent information has been refreshed. It loads the form and then
        // decides whether ads can be shown.
        val consentInfoListener = ConsentInformation.OnConsentInfoUpdateSuccessListener {
            loadConsentForm(activity, getConsentInformation(activity), object : OnConsentFormListener {
                override fun onConsentStatusError(errorCode: Int, errorMessage: String) {
                    // On these two error codes ads are configured anyway. Any other error goes
                    // through the same check as an obtained status.
                    if (errorCode == FormError.ErrorCode.INVALID_OPERATION || errorCode == FormError.ErrorCode.TIME_OUT) {
                        MobileAds.setRequestConfiguration(createRequestConfiguration(requestConfiguration))
                        listener.onAdsConsent()
                    } else {
                        this.onConsentStatusObtained()
                    }
                }

                override fun onConsentStatusObtained() {
                    when {
                        // The weaker canShowAds check is used here, so non-personalized consent is
                        // enough to continue.
                        canShowAds(activity) -> {
                            MobileAds.setRequestConfiguration(createRequestConfiguration(requestConfiguration))
                            listener.onAdsConsent()
                        }
                        // The count is stored in preferences, so the automatic reset and retry
                        // happens only once across app launches. After that the user sees the
                        // dialog instead.
                        getConsentRequestCount(activity) <= 0 -> {
                            incrementConsentRequestCount(activity)
                            setupConsent(activity, true, requestConfiguration, listener = listener)
                        }
                        else -> {
                            // The dialog cannot be cancelled, so the user must either retry with a
                            // reset consent or quit through onQuitApp.
                            AlertDialog.Builder(activity)
                                .setTitle(R.string.error_no_ads_title)
                                .setMessage(
                                    activity.getString(
                                        R.string.error_no_ads_message,
                                        activity.getString(R.string.app_name)
                                    )
                                )
                                .setPositiveButton(R.string.error_no_ads_positive_button) { _, _ ->
                                    setupConsent(
                                        activity,
                                        true,
                                        requestConfiguration,
                                        listener = listener
                                    )
                                }
                                .setNegativeButton(R.string.error_no_ads_negative_button) { _, _ -> listener.onQuitApp() }
                                .setCancelable(false)
                                .create()
                                .show()
                        }
                    }
                }
            })
        }

        // If the consent information cannot be refreshed, ads are still configured and the
        // listener is notified.
        val consentInfoFailureListener = ConsentInformation.OnConsentInfoUpdateFailureListener {
            MobileAds.setRequestConfiguration(createRequestConfiguration(requestConfiguration))
            listener.onAdsConsent()
        }

        // The consent request is tagged as under age only when underAgeConsent is TRUE. FALSE and
        // UNSPECIFIED are both sent as not under age.
        val consentRequestParameters = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(requestConfiguration.underAgeConsent == AdRequestConfiguration.UnderAgeConsent.TRUE)
            .build()

        val consentInformation = getConsentInformation(activity)
        // Resetting before the update request makes the consent form appear again even if the user
        // answered it earlier.
        if (resetConsentParameters) {
            consentInformation.reset()
        }
        consentInformation.requestConsentInfoUpdate(activity, consentRequestParameters, consentInfoListener, consentInfoFailureListener)
    }


    /**
     * Adds some FaceBook device ids for testing mediation
     */
    private fun setupFaceBookMediationTestDevices() {
         val testDeviceIds: List<String> = listOf(
             "9148b89f-2bf8-43b8-8670-6c652e08516b"
         )
        AdSettings.addTestDevices(testDeviceIds)
    }

    /**
     * The on consent form listener.
     */
    interface OnConsentFormListener {
        /**
         * On consent error.
         *
         * @param errorCode    the error code
         * @param errorMessage the error message
         */
        fun onConsentStatusError(errorCode: Int, errorMessage: String)

        /**
         * On obtained new consent.
         */
        fun onConsentStatusObtained()
    }
}
