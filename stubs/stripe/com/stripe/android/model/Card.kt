// Stand-in for Stripe's com.stripe.android.model.Card (Stripe's servers can't be reached here).
package com.stripe.android.model

import com.stripe.android.CardUtils
import java.util.Calendar

/**
 * Card details as typed. The number keeps digits only as given, minus spaces and dashes; a
 * two-digit year means 20xx.
 */
class Card(number: String?, val expMonth: Int?, val expYear: Int?, val cvc: String?) {

    val number: String? = CardUtils.normalize(number)

    val brand: String
        get() = CardUtils.getPossibleCardBrand(number)

    /** Luhn check and the brand's length; see [CardUtils.isValidCardNumber]. */
    fun validateNumber(): Boolean = CardUtils.isValidCardNumber(number)

    /** A month of 1 to 12 in a year and month not yet past. */
    fun validateExpiryDate(): Boolean {
        val month = expMonth ?: return false
        val year = expYear?.let { if (it in 0..99) 2000 + it else it } ?: return false
        if (month !in 1..12) return false
        val now = Calendar.getInstance()
        val currentYear = now.get(Calendar.YEAR)
        val currentMonth = now.get(Calendar.MONTH) + 1
        return year > currentYear || (year == currentYear && month >= currentMonth)
    }

    /** Digits only: four for American Express, three for the others. */
    fun validateCVC(): Boolean {
        val code = cvc?.trim() ?: return false
        val length = if (brand == AMERICAN_EXPRESS) 4 else 3
        return code.length == length && code.all { it in '0'..'9' }
    }

    fun validateCard(): Boolean = validateNumber() && validateExpiryDate() && validateCVC()

    companion object {
        const val AMERICAN_EXPRESS = "American Express"
        const val DISCOVER = "Discover"
        const val JCB = "JCB"
        const val DINERS_CLUB = "Diners Club"
        const val VISA = "Visa"
        const val MASTERCARD = "MasterCard"
        const val UNIONPAY = "UnionPay"
        const val UNKNOWN = "Unknown"
    }
}
