/*
 * Lists the area kinds and lets them pass through a Parcel as their ordinal, which
 * createFromParcel maps back through values().
 */
package com.valrimex.app.model.areas

import android.os.Parcel
import android.os.Parcelable

enum class AreaType(value: String) : Parcelable {

        DEFAULT("DEFAULT"),

        PARKING("PARKING"),

        RESTRICTED("RESTRICTED"),

        FORBIDDEN("FORBIDDEN");

        /**
         * Only the ordinal is written, so reordering or inserting constants changes what already
         * parceled numbers decode to.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(this.ordinal)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<AreaType> {
                override fun createFromParcel(parcel: Parcel): AreaType {
                        return AreaType.values()[parcel.readInt()]
                }

                override fun newArray(size: Int): Array<AreaType?> {
                        return arrayOfNulls(size)
                }
        }
}
