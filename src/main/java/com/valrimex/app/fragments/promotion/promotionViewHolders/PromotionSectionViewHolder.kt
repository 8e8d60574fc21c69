/*
 * Binds a section header row: the title names the promotion type and adds the maximum usage when
 * the section carries one, and a second line shows the section's remaining amount with its unit. A
 * cell that is not a PromotionSectionCellModel leaves sectionInfo null, giving the plain title and
 * an amount of "0".
 */
package com.valrimex.app.fragments.promotion.promotionViewHolders

import android.view.View
import android.widget.TextView
import com.valrimex.app.R
import com.valrimex.app.app.App
import com.valrimex.app.extensions.removeDecimalsIfNecessary
import com.valrimex.app.fragments.promotion.promotionCellViewModels.PromotionCellModel
import com.valrimex.app.fragments.promotion.promotionCellViewModels.PromotionSectionCellModel
import com.valrimex.app.utils.promotion.PromotionHelper

class PromotionSectionViewHolder(itemView: View) : PromotionViewHolder(itemView) {

    override fun setData(cellModel: PromotionCellModel) {
        val promotionSection = cellModel as? PromotionSectionCellModel
        val sectionInfo = promotionSection?.sectionInfo
        val maxUsage = sectionInfo?.maxUsage

        val titleTextView = itemView.findViewById<TextView>(R.id.promotionType)

        // Both values are required for the long format, which uses maxUsage's value and unit;
        // otherwise only the type is used, passed as null when sectionInfo is missing.
        if (sectionInfo != null && maxUsage != null) {
            titleTextView.text = App.res?.getString(R.string.promotion_section_text,
                    PromotionHelper.getTitleForPromotionType(App.res, sectionInfo.type),
                    maxUsage.value?.removeDecimalsIfNecessary(), maxUsage.unit ?: "?")
        } else {
            titleTextView.text = PromotionHelper.getTitleForPromotionType(App.res, sectionInfo?.type)
        }

        // remainingAmount is already a string and is shown as is, without decimal trimming; a
        // missing one shows as "0", the same value the view model puts in the header for an empty
        // promotion list.
        itemView.findViewById<TextView>(R.id.promotionAmount).text =
                App.res?.getString(
                        R.string.promotion_remaining_balance, sectionInfo?.remainingAmount ?: "0",
                        PromotionHelper.getPromotionUnit(App.res, sectionInfo?.type)
                )
    }
}
