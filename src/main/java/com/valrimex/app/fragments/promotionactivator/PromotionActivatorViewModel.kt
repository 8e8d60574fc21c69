/*
 * Turns promo code requests into activation calls and screen modes. A request posted to
 * promoCodeRequest switches the mode to CODE_VALIDATING and calls PromotionRepository. The
 * response then sets CODE_INVALID with its error text, or sets CODE_VALID and emits on
 * activatePromoCode.
 */
package com.valrimex.app.fragments.promotionactivator

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.data.PromotionRepository
import com.valrimex.app.model.promotions.ActivatePromoCodeRequest
import com.valrimex.app.retrofit.CallbackResponse

class PromotionActivatorViewModel(application: Application, private val promotionRepository: PromotionRepository) : AndroidViewModel(application) {
    val promoCodeRequest: MutableLiveData<ActivatePromoCodeRequest> = MutableLiveData()


    val switchMode: MutableLiveData<PromoCodeActivatorMode> = MutableLiveData()

    /**
     * As a MediatorLiveData it listens to its sources only while something observes it, so the
     * fragment's observer keeps this pipeline running.
     */
    val activatePromoCode = MediatorLiveData<Unit>()

    init {
        activatePromoCode.addSource(promoCodeRequest) { request ->
            switchMode.value = PromoCodeActivatorMode.CODE_VALIDATING
            sendPromoCode(request)
        }
    }

    private fun sendPromoCode(request: ActivatePromoCodeRequest) {
        // Each request adds another repository LiveData as a source.
        activatePromoCode.addSource(activatePromoCode(request)) { response ->
            response?.error?.let { error ->
                switchMode.value = PromoCodeActivatorMode.CODE_INVALID.also {
                    it.message = error.activatePromoCodeErrorMessage ?: ""
                }
                return@addSource
            }
            switchMode.value = PromoCodeActivatorMode.CODE_VALID
            activatePromoCode.postValue(Unit)
        }
    }

    private fun activatePromoCode(request: ActivatePromoCodeRequest): LiveData<CallbackResponse<Void>> {
        return promotionRepository.activatePromotion(request)
    }
}
