/*
 * Declares the promotion requests that PromotionRepository implements: fetching the promotion list
 * and activating a promo code, each returning LiveData of a CallbackResponse.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.model.promotions.ActivatePromoCodeRequest
import com.valrimex.app.model.promotions.Promotion
import com.valrimex.app.retrofit.CallbackResponse

interface PromotionRepositoryProvider {
    fun getPromotions() : LiveData<CallbackResponse<List<Promotion>>>
    fun activatePromotion(activatePromoCodeRequest: ActivatePromoCodeRequest): LiveData<CallbackResponse<Void>>
}
