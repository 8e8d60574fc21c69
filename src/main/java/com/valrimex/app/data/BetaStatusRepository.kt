/*
 * Fetches the beta status by wrapping retrofitClient.getBetaStatus in GetBetaStatus and running it
 * through BaseRepository.call, which returns LiveData filled when the request finishes.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.data.apicalls.betastatus.GetBetaStatus
import com.valrimex.app.model.betastatus.BetaStatusResponse
import com.valrimex.app.retrofit.CallbackResponse

open class BetaStatusRepository: BaseRepository(), BetaStatusRepositoryProvider {
    override fun getBetaStatus(): LiveData<CallbackResponse<BetaStatusResponse>> {
        return call(GetBetaStatus(retrofitClient.getBetaStatus()))
    }
}
