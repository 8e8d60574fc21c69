/*
 * Declares the beta status request; the returned LiveData later receives the CallbackResponse.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.model.betastatus.BetaStatusResponse
import com.valrimex.app.retrofit.CallbackResponse

interface BetaStatusRepositoryProvider {
    fun getBetaStatus(): LiveData<CallbackResponse<BetaStatusResponse>>
}
