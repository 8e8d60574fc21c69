/*
 * Wraps a PromotionTypeSection as a header cell of type PROMOTION_TYPE, the model
 * PromotionSectionViewHolder reads.
 */
package com.valrimex.app.fragments.promotion.promotionCellViewModels

import com.valrimex.app.model.promotions.PromotionTypeSection

class PromotionSectionCellModel(val sectionInfo: PromotionTypeSection) : PromotionCellModel {

    override fun getType(): PromotionCellType {
        return PromotionCellType.PROMOTION_TYPE
    }
}
