/*
 * Builds TOTAL stats entries, each pairing a Type with an untyped value; the companion factories
 * fix which value kind goes with each Type.
 */
package quanovex.biz.pushupcounter.stats.data

data class StatsTotalItemViewData(
    override val itemType: IStatsItemViewData.ItemType = IStatsItemViewData.ItemType.TOTAL,
    val type: Type,
    val value: Any
) : IStatsItemViewData {

    companion object {
        /**
         * JvmStatic lets Java callers use these factories without going through Companion.
         */
        @JvmStatic
        fun totalWorkouts(totalWorkouts: Long) =
            StatsTotalItemViewData(type = Type.TOTAL_WORKOUTS, value = totalWorkouts)

        @JvmStatic
        fun totalPushUps(totalPushUps: Long) =
            StatsTotalItemViewData(type = Type.TOTAL_PUSH_UPS_COUNT, value = totalPushUps)

        @JvmStatic
        fun totalDuration(totalDurationSeconds: Long) =
            StatsTotalItemViewData(type = Type.TOTAL_DURATION_SECONDS, value = totalDurationSeconds)

        /**
         * This factory stores a Float, while the other three store a Long, so readers of value
         * must cast according to type.
         */
        @JvmStatic
        fun totalHydrationMilliliters(totalHydrationMilliliters: Float) =
            StatsTotalItemViewData(
                type = Type.TOTAL_HYDRATION_MILLILITERS,
                value = totalHydrationMilliliters
            )
    }

    enum class Type {
        TOTAL_WORKOUTS, TOTAL_PUSH_UPS_COUNT, TOTAL_DURATION_SECONDS, TOTAL_HYDRATION_MILLILITERS
    }
}
