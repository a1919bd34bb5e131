/*
 * Holds the app identity and layout settings the feedback screen needs, and can travel in a Bundle
 * or Intent as a Parcelable. One factory reads the app label and version from the package manager.
 * The other copies them from RatingProperties. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order and types, or fields shift when the object is read
 * back.
 */
package com.sylevel.feedback.ui.feedback.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.pm.PackageInfoCompat
import com.sylevel.feedback.ui.rating.data.RatingProperties

/**
 * FeedbackViewModel.sendFeedback stores and schedules nothing when appToken or appPackageName is
 * null.
 */
data class FeedbackProperties(
        val appToken: String?,
        val appPackageName: String?,
        val appName: String?,
        val appVersionName: String?,
        val appVersionCode: Long,
        val appRating: Float,
        val appVendorName: String?,
        val appVendorPrivacyPolicyUrl: String?,
        val headerVisible: Boolean,
        val contentPaddingLeft: Int,
        val contentPaddingTop: Int,
        val contentPaddingRight: Int,
        val contentPaddingBottom: Int
): Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both places.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readFloat(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appToken)
        parcel.writeString(appPackageName)
        parcel.writeString(appName)
        parcel.writeString(appVersionName)
        parcel.writeLong(appVersionCode)
        parcel.writeFloat(appRating)
        parcel.writeString(appVendorName)
        parcel.writeString(appVendorPrivacyPolicyUrl)
        // The Boolean travels as one byte, 1 or 0. On reading, any nonzero byte becomes true.
        parcel.writeByte(if (headerVisible) 1 else 0)
        parcel.writeInt(contentPaddingLeft)
        parcel.writeInt(contentPaddingTop)
        parcel.writeInt(contentPaddingRight)
        parcel.writeInt(contentPaddingBottom)
    }

    /**
     * Zero declares that no file descriptors are in the parcelled content.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<FeedbackProperties> {
        fun fromApplicationInfo(
                context: Context,
                appToken: String?,
                applicationInfo: ApplicationInfo,
                appRating: Float,
                appVendorName: String?,
                appVendorPrivacyPolicyUrl: String?,
                headerVisible: Boolean,
                contentPaddingLeft: Int,
                contentPaddingTop: Int,
                contentPaddingRight: Int,
                contentPaddingBottom: Int
        ): FeedbackProperties {
            // A labelRes of 0 means the label is not a string resource, and appName is then null.
            // getPackageInfo throws PackageManager.NameNotFoundException for an unknown package,
            // and this method does not catch it.
            val appName = if (applicationInfo.labelRes == 0) null else context.getString(applicationInfo.labelRes)
            val packageInfo = context.packageManager.getPackageInfo(applicationInfo.packageName, 0)
            return FeedbackProperties(
                    appToken,
                    applicationInfo.packageName,
                    appName,
                    packageInfo.versionName,
                    PackageInfoCompat.getLongVersionCode(packageInfo),
                    appRating,
                    appVendorName,
                    appVendorPrivacyPolicyUrl,
                    headerVisible,
                    contentPaddingLeft,
                    contentPaddingTop,
                    contentPaddingRight,
                    contentPaddingBottom
            )
        }

        /**
         * Builds the feedback settings of the rating flow: the app fields and the initial rating
         * come from the rating properties, which carry no vendor, so the caller supplies it.
         */
        fun fromRatingProperties(
                ratingProperties: RatingProperties,
                appVendorName: String?,
                appVendorPrivacyPolicyUrl: String?,
                headerVisible: Boolean,
                contentPaddingLeft: Int,
                contentPaddingTop: Int,
                contentPaddingRight: Int,
                contentPaddingBottom: Int
        ): FeedbackProperties {
            // The initial rating from the rating flow becomes appRating.
            return FeedbackProperties(
                    ratingProperties.appToken,
                    ratingProperties.appPackageName,
                    ratingProperties.appName,
                    ratingProperties.appVersionName,
                    ratingProperties.appVersionCode,
                    ratingProperties.initialRating,
                    appVendorName,
                    appVendorPrivacyPolicyUrl,
                    headerVisible,
                    contentPaddingLeft,
                    contentPaddingTop,
                    contentPaddingRight,
                    contentPaddingBottom
            )
        }

        override fun createFromParcel(parcel: Parcel): FeedbackProperties {
            return FeedbackProperties(parcel)
        }

        /**
         * Used by the framework to size arrays of this type before it fills them.
         */
        override fun newArray(size: Int): Array<FeedbackProperties?> {
            return arrayOfNulls(size)
        }
    }
}
