/*
 * Turns a list of promotions and a CodeType into display text: a summed remaining balance for that
 * type, and a localized unit or title chosen per type. Both string lookups fall back to "?" when
 * the type is null, and also when the Resources is null, because the null lookup result reaches
 * the elvis.
 */
package com.valrimex.app.utils.promotion

import android.content.res.Resources
import com.valrimex.app.R
import com.valrimex.app.extensions.removeDecimalsIfNecessary
import com.valrimex.app.model.promotions.CodeType
import com.valrimex.app.model.promotions.Promotion

object PromotionHelper {
    /**
     * Sums remainingValue over promotions whose codeType equals type, with a null value counting
     * as 0; a null type matches promotions with a null codeType. For example, MINUTES 30.0,
     * MINUTES null and RIDES 5.0 give 30.0 for MINUTES before removeDecimalsIfNecessary formats
     * it.
     */
    fun getRemainingBalanceOfType(type: CodeType?, promotions: List<Promotion>): String {
        val balance = promotions.sumOf { if (type == it.codeType) it.remainingValue ?: 0.0 else 0.0 }
        return balance.removeDecimalsIfNecessary()
    }

    /**
     * NO_PROMOTIONS has no unit, so it yields an empty string rather than "?".
     */
    fun getPromotionUnit(resources: Resources?, type: CodeType?): String = type?.let {
        when (it) {
            CodeType.MINUTES -> resources?.getString(R.string.promotion_type_minutes_unit)
            CodeType.RIDES -> resources?.getString(R.string.promotion_type_rides_unit)
            CodeType.EURO -> resources?.getString(R.string.promotion_type_euro_unit)
            CodeType.METERS -> resources?.getString(R.string.promotion_type_meters_unit)
            CodeType.NO_PROMOTIONS -> ""
        }
    } ?: "?"

    /**
     * Unlike the unit lookup, NO_PROMOTIONS gets its own title string here.
     */
    fun getTitleForPromotionType(resources: Resources?, type: CodeType?): String = type?.let {
        when (it) {
            CodeType.MINUTES -> resources?.getString(R.string.promotion_type_minutes)
            CodeType.RIDES -> resources?.getString(R.string.promotion_type_rides)
            CodeType.EURO -> resources?.getString(R.string.promotion_type_euro)
            CodeType.METERS -> resources?.getString(R.string.promotion_type_meters)
            CodeType.NO_PROMOTIONS -> resources?.getString(R.string.promotion_type_no_vouchers)
        }
    } ?: "?"
}
