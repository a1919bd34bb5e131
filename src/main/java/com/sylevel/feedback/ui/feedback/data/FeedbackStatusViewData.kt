/*
 * Holds the outcome of a feedback action, success or error, with a message, and makes it
 * Parcelable by hand. writeToParcel stores the status as its enum ordinal and then the message,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.sylevel.feedback.ui.feedback.data

import android.os.Parcel
import android.os.Parcelable

data class FeedbackStatusViewData(val status: Status, val message: String) : Parcelable {

    /**
     * A null message is read back as an empty string, and an ordinal outside Status.entries
     * throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let{ ordinal -> Status.entries[ordinal]},
        parcel.readString() ?: ""
    ) {
    }

    enum class Status{
        Success,
        Error
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The ordinal encoding ties parcels to the declaration order of Status, so reordering the
        // constants changes how parcels decode.
        parcel.writeInt(status.ordinal)
        parcel.writeString(message)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedbackStatusViewData) return false

        if (status != other.status) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<FeedbackStatusViewData> {
        override fun createFromParcel(parcel: Parcel): FeedbackStatusViewData {
            return FeedbackStatusViewData(parcel)
        }

        override fun newArray(size: Int): Array<FeedbackStatusViewData?> {
            return arrayOfNulls(size)
        }
    }
}
