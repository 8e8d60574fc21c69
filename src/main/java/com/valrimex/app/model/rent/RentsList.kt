/*
 * Wraps one page of rents as a Paginator: the list under "rents" plus the count under "total".
 */
package com.valrimex.app.model.rent

import com.valrimex.app.model.paginator.Paginator
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RentsList(
    @Expose
    @SerializedName("rents")
    private var rents: ArrayList<Rent>? = null,
        @Expose
        @SerializedName("total")
        override var totalSize: Int
        ) : Paginator<Rent> {

        /**
         * Falls back to a new empty list when "rents" is absent or null.
         */
        override val elements: ArrayList<Rent> get() {
                return rents ?: ArrayList()
        }

}
