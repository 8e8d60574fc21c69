/*
 * Binds an item cell to its row, showing the promotion's expiry date and its remaining value with
 * a unit. The cell is cast with as?, so a cell of another type leaves promotion null and both
 * texts are built from fallback or null values.
 */
package com.valrimex.app.fragments.promotion.promotionViewHolders

import android.view.View
import android.widget.TextView
import com.valrimex.app.R
import com.valrimex.app.app.App
import com.valrimex.app.extensions.parseToDate
import com.valrimex.app.extensions.formatToString
import com.valrimex.app.extensions.removeDecimalsIfNecessary
import com.valrimex.app.fragments.promotion.promotionCellViewModels.ActivePromotionCellModel
import com.valrimex.app.fragments.promotion.promotionCellViewModels.PromotionCellModel
import com.valrimex.app.utils.promotion.PromotionHelper
import java.text.DateFormat

class ActivePromotionViewHolder(itemView: View) : PromotionViewHolder(itemView) {

    override fun setData(cellModel: PromotionCellModel) {
        val activePromotion = cellModel as? ActivePromotionCellModel
        val promotion = activePromotion?.promotion

        val expirationTimestamp = promotion?.validTo
        // The text falls back to "?" when validTo is missing or parseToDate returns null.
        val expirationDate = expirationTimestamp?.parseToDate()

        // DateFormat.MEDIUM is locale-dependent, so the date follows the device locale; if App.res
        // is null the text becomes null, and the ?. after findViewById skips a layout lacking this
        // view.
        itemView.findViewById<TextView>(R.id.promocodeValidity)?.text = App.res?.getString(
                R.string.promotion_code_validity,
                expirationDate?.formatToString(DateFormat.MEDIUM) ?: "?"
        )

        // The unit label comes from PromotionHelper for the promotion's codeType; a missing
        // remainingValue is passed as null into the format string.
        itemView.findViewById<TextView>(R.id.remainingUnits)?.text =
                App.res?.getString(
                        R.string.promotion_remaining_balance, promotion?.remainingValue?.removeDecimalsIfNecessary(),
                        PromotionHelper.getPromotionUnit(App.res, promotion?.codeType)
                )
    }
}
