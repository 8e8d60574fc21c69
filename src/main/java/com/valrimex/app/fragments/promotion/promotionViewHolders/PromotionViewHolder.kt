/*
 * Base holder for promotion rows; each subclass casts the given cell model to its own type in
 * setData and fills its views.
 */
package com.valrimex.app.fragments.promotion.promotionViewHolders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.app.fragments.promotion.promotionCellViewModels.PromotionCellModel

abstract class PromotionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun setData(cellModel: PromotionCellModel)
}
