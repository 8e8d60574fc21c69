// Stand-in for Stripe's com.stripe.android.CardUtils (Stripe's servers can't be reached here).
package com.stripe.android

import com.stripe.android.model.Card

object CardUtils {

    /**
     * The brand a card number belongs to, judged by its leading digits ([Card.UNKNOWN] when none
     * fits). Spaces and dashes are ignored.
     */
    @JvmStatic
    fun getPossibleCardBrand(cardNumber: String?): String {
        val number = normalize(cardNumber) ?: return Card.UNKNOWN
        fun startsWithIn(range: IntRange, digits: Int) =
            number.length >= digits && number.take(digits).toIntOrNull()?.let { it in range } == true
        return when {
            startsWithIn(34..34, 2) || startsWithIn(37..37, 2) -> Card.AMERICAN_EXPRESS
            startsWithIn(60..60, 2) || startsWithIn(64..65, 2) -> Card.DISCOVER
            startsWithIn(35..35, 2) -> Card.JCB
            startsWithIn(300..305, 3) || startsWithIn(309..309, 3) || startsWithIn(36..36, 2) ||
                    startsWithIn(38..39, 2) -> Card.DINERS_CLUB
            number.startsWith("4") -> Card.VISA
            startsWithIn(51..55, 2) || startsWithIn(2221..2720, 4) -> Card.MASTERCARD
            startsWithIn(62..62, 2) -> Card.UNIONPAY
            else -> Card.UNKNOWN
        }
    }

    /**
     * True for digits only, of a known brand, of that brand's length (American Express 15, Diners
     * Club 14 or 16, the others 16), passing the Luhn check. Spaces and dashes are ignored.
     */
    @JvmStatic
    fun isValidCardNumber(cardNumber: String?): Boolean {
        val number = normalize(cardNumber) ?: return false
        if (number.isEmpty() || !number.all { it in '0'..'9' }) return false
        val lengthFits = when (getPossibleCardBrand(number)) {
            Card.UNKNOWN -> false
            Card.AMERICAN_EXPRESS -> number.length == 15
            Card.DINERS_CLUB -> number.length == 14 || number.length == 16
            else -> number.length == 16
        }
        return lengthFits && passesLuhn(number)
    }

    internal fun normalize(cardNumber: String?): String? = cardNumber?.filter { it != ' ' && it != '-' }

    /** Every second digit from the right is doubled (less 9 above 9); the sum must end in 0. */
    private fun passesLuhn(number: String): Boolean {
        var sum = 0
        number.reversed().forEachIndexed { index, c ->
            var digit = c - '0'
            if (index % 2 == 1) {
                digit *= 2
                if (digit > 9) digit -= 9
            }
            sum += digit
        }
        return sum % 10 == 0
    }
}
