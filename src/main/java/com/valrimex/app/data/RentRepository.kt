/*
 * Each rent operation builds a Retrofit Call from retrofitClient and wraps it in its own API-call
 * object. It then passes that object to the inherited call and returns the resulting LiveData; no
 * state is kept between methods.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.data.apicalls.rent.EndRent
import com.valrimex.app.data.apicalls.rent.GetActiveRents
import com.valrimex.app.data.apicalls.rent.GetFinishedRents
import com.valrimex.app.data.apicalls.rent.StartRent
import com.valrimex.app.model.rent.Rent
import com.valrimex.app.model.rent.RentsList
import com.valrimex.app.retrofit.CallbackResponse

class RentRepository: BaseRepository(), RentRepositoryProvider {
    /**
     * All four arguments are forwarded unchanged to retrofitClient.startRent, and nothing here
     * validates the QR code or coordinates.
     */
    override fun startRent(qrCode: String, rentPhase: String, latitude: Double, longitude: Double): LiveData<CallbackResponse<Rent>> =
        call(StartRent(retrofitClient.startRent(qrCode, rentPhase, latitude, longitude)))

    override fun getActiveRents(): LiveData<CallbackResponse<RentsList>> =
        call(GetActiveRents(retrofitClient.getActiveRents()))

    override fun endRent(
        rentId: String
    ): LiveData<CallbackResponse<Rent>> =
        call(EndRent(retrofitClient.endRent(rentId)
        ))

    /**
     * page and size are forwarded as given.
     */
    override fun getFinishedRents(page: Int, size: Int): LiveData<CallbackResponse<RentsList>> =
        call(GetFinishedRents(retrofitClient.getFinishedRents(page, size)))

}
