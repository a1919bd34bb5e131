package com.sylevel.ads

/**
 * Result of the ads consent flow started with [SyleVelAds.setupConsent].
 */
interface OnAdsConsentListener {
    /**
     * Ads may be requested.
     */
    fun onAdsConsent()

    /**
     * The user chose to leave the app instead of allowing ads.
     */
    fun onQuitApp()
}
