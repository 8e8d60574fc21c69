/*
 * Row kinds: section header (PROMOTION_TYPE) or single promotion item (PROMOTION_ITEM).
 */
package com.valrimex.app.fragments.promotion.promotionCellViewModels

enum class PromotionCellType {
    PROMOTION_TYPE, PROMOTION_ITEM
}
