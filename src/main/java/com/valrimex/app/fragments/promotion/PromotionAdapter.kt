/*
 * Displays promotion cell models in a RecyclerView, inflating either a promotion row or a section
 * header for each cell type and passing each model to its holder for binding. The adapter keeps a
 * reference to the list it was given rather than a copy, so the owner refreshes the display by
 * calling notifyDataSetChanged after the list's contents change.
 */
package com.valrimex.app.fragments.promotion

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrimex.app.R
import com.valrimex.app.fragments.promotion.promotionCellViewModels.PromotionCellModel
import com.valrimex.app.fragments.promotion.promotionCellViewModels.PromotionCellType
import com.valrimex.app.fragments.promotion.promotionViewHolders.ActivePromotionViewHolder
import com.valrimex.app.fragments.promotion.promotionViewHolders.PromotionSectionViewHolder
import com.valrimex.app.fragments.promotion.promotionViewHolders.PromotionViewHolder

class PromotionAdapter(private val cellModels: List<PromotionCellModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // viewType is the item position, see getItemViewType
        return when (cellModels[viewType].getType()) {

            // The when is an expression with no else branch, so any new PromotionCellType value
            // needs its own branch here.
            PromotionCellType.PROMOTION_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.promotion_item,
                    parent,
                    false
                )


                ActivePromotionViewHolder(view)
            }

            PromotionCellType.PROMOTION_TYPE -> {

                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.promotion_type_item,
                    parent,
                    false
                )

                PromotionSectionViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return cellModels.size
    }

    /**
     * Every position gets its own view type, so the recycled-view pool only hands a holder back to
     * the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Holders that are not a PromotionViewHolder are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as? PromotionViewHolder)?.let {

            it.setData(cellModels[position])
        }
    }
}
