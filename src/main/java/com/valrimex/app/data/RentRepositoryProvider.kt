/*
 * Declares the rent contract that RentRepository implements, so callers can depend on the
 * interface; every method returns LiveData of CallbackResponse instead of a direct result.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.model.rent.Rent
import com.valrimex.app.model.rent.RentsList
import com.valrimex.app.retrofit.CallbackResponse

interface RentRepositoryProvider {
    fun startRent(
        qrCode: String,
        rentPhase: String,
        latitude: Double,
        longitude: Double
    ): LiveData<CallbackResponse<Rent>>

    fun getActiveRents(
    ): LiveData<CallbackResponse<RentsList>>

    fun endRent(
        rentId: String
    ): LiveData<CallbackResponse<Rent>>

    /**
     * Paging values reach the client untouched.
     */
    fun getFinishedRents(
        page: Int,
        size: Int
    ): LiveData<CallbackResponse<RentsList>>

}
