/*
 * Common type for promotion list cells; getType tells headers and items apart.
 */
package com.valrimex.app.fragments.promotion.promotionCellViewModels

interface PromotionCellModel {

    fun getType(): PromotionCellType
}
