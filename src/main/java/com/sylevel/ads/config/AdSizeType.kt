package com.sylevel.ads.config

/**
 * Fixed banner sizes.
 */
enum class AdSizeType {
    BANNER,
    FULL_BANNER,
    LARGE_BANNER,
    LEADERBOARD
}
