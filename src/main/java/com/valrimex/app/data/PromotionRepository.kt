/*
 * Lists promotions and activates a promo code, each by wrapping the retrofitClient request in
 * GetPromotions or ActivatePromotion and running it through BaseRepository.call for asynchronous
 * LiveData delivery.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.data.apicalls.promotion.ActivatePromotion
import com.valrimex.app.data.apicalls.promotion.GetPromotions
import com.valrimex.app.model.promotions.ActivatePromoCodeRequest
import com.valrimex.app.model.promotions.Promotion
import com.valrimex.app.retrofit.CallbackResponse

open class PromotionRepository: BaseRepository(), PromotionRepositoryProvider {
    override fun getPromotions(): LiveData<CallbackResponse<List<Promotion>>> {
        return call(GetPromotions(retrofitClient.getPromotions()))
    }

    /**
     * The body type is Void, so the caller learns of success only from a null error in the
     * CallbackResponse.
     */
    override fun activatePromotion(activatePromoCodeRequest: ActivatePromoCodeRequest): LiveData<CallbackResponse<Void>> {
       return call(ActivatePromotion(retrofitClient.activatePromotion(activatePromoCodeRequest)))
    }
}
