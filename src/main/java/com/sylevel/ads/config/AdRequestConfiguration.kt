/*
 * Bundles three read-only audience choices: child-directed treatment and under-age consent are
 * true, false or unspecified, and the content rating is one of four levels or unspecified.
 */
package com.sylevel.ads.config

/**
 * Audience settings applied to every ad request.
 */
class AdRequestConfiguration(
    val childDirectedTreatment: ChildDirectedTreatment,
    val underAgeConsent: UnderAgeConsent,
    val maxAdContentRating: MaxAdContentRating
) {
    enum class ChildDirectedTreatment { TRUE, FALSE, UNSPECIFIED }

    enum class UnderAgeConsent { TRUE, FALSE, UNSPECIFIED }

    enum class MaxAdContentRating { RATING_G, RATING_MA, RATING_PG, RATING_T, UNSPECIFIED }
}
