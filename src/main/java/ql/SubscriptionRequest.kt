/*
 * Makes a subscription request Parcelable so it can travel in an Intent. The source is written as
 * its enum name and the offering as two nullable strings.
 */
package ql

import android.os.Parcel
import android.os.Parcelable
import paywall.SubscriptionSource

data class Offering(val offeringId: String, val placement: String?)

/**
 * Travels to IapActivity as the EXTRA_KEY_SUBSCRIPTION_REQUEST extra.
 */
data class SubscriptionRequest(val source: SubscriptionSource, val offering: Offering?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source.name)
        // A null offering writes two nulls, which createFromParcel reads back as no offering.
        dest.writeString(offering?.offeringId)
        dest.writeString(offering?.placement)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubscriptionRequest> {
            override fun createFromParcel(parcel: Parcel): SubscriptionRequest {
                // valueOf throws for a name that is not in SubscriptionSource.
                val source = SubscriptionSource.valueOf(parcel.readString()!!)
                val offeringId = parcel.readString()
                val placement = parcel.readString()
                // Placement survives only with an offering id: (PAYWALL, Offering("a", null))
                // round-trips intact.
                return SubscriptionRequest(source, offeringId?.let { Offering(it, placement) })
            }

            override fun newArray(size: Int) = arrayOfNulls<SubscriptionRequest>(size)
        }
    }
}
