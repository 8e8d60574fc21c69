/*
 * Wraps one Promotion as a list cell of type PROMOTION_ITEM, the row under its section header.
 */
package com.valrimex.app.fragments.promotion.promotionCellViewModels

import com.valrimex.app.model.promotions.Promotion

class ActivePromotionCellModel(val promotion: Promotion) : PromotionCellModel {

    override fun getType(): PromotionCellType {
        return PromotionCellType.PROMOTION_ITEM
    }
}
