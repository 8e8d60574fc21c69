/*
 * Checks raw form input for phone, card and email fields and returns a ValidationResult for each.
 * Every check returns Empty for an empty string before any pattern runs, so a blank field is never
 * reported as Failed. Otherwise the whole string must match a fixed pattern, or, for card numbers,
 * pass Stripe's CardUtils check. The Ok and Failed results are built with empty messages.
 */
package com.valrimex.app.utils.uivalidation

import com.stripe.android.CardUtils
import com.valrimex.app.utils.uivalidation.ValidationResult.Empty
import com.valrimex.app.utils.uivalidation.ValidationResult.Failed
import com.valrimex.app.utils.uivalidation.ValidationResult.Ok
import java.util.regex.Pattern

object UIValidationService {

    /**
     * Requires a plus sign, a first digit from 1 to 9 and up to three more digits: "+49" passes,
     * while "+049" and "49" fail.
     */
    fun validatePhonePrefix(phonePrefix: String): ValidationResult = when {
        phonePrefix.isEmpty() -> Empty()
        Pattern.compile("\\+[1-9]{1}[0-9]{0,3}").matcher(phonePrefix).matches()
                .not() -> Failed("")
        else -> Ok("")
    }

    /**
     * Digits only, 6 to 15 of them, so spaces, dashes or a leading plus give Failed.
     */
    fun validatePhoneNumber(phoneNumber: String): ValidationResult = when {
        phoneNumber.isEmpty() -> Empty()
        "^[0-9]{6,15}\$".toRegex().matches(phoneNumber)
                .not() -> Failed("")
        else -> Ok("")
    }

    /**
     * ASCII letters and spaces only, so accented letters, hyphens or apostrophes give Failed.
     */
    fun validateCardHolderName(name: String): ValidationResult = when {
        name.isEmpty() -> Empty()
        "^[a-zA-Z ]+\$".toRegex().matches(name)
                .not() -> Failed("")
        else -> Ok("")
    }

    fun validateCardNumber(number: String): ValidationResult = when {
        number.isEmpty() -> Empty()
        !CardUtils.isValidCardNumber(number) -> Failed("")
        else -> Ok("")
    }

    fun validateCVC(cvc: String): ValidationResult = when {
        cvc.isEmpty() -> Empty()
        !"[0-9]{3}".toRegex().matches(cvc) -> Failed("")
        else -> Ok("")
    }

    /**
     * Checks only the shape: one or two digits, a slash, then two digits, as in "7/25" or "07/25".
     */
    fun validateExpiryDate(expiryDate: String): ValidationResult = when {
        expiryDate.isEmpty() -> Empty()
        !"([0-9]{1,2})/([0-9]{2})".toRegex().matches(expiryDate) -> Failed("")
        else -> Ok("")
    }

    fun validateEmail(email: String): ValidationResult = when {
        email.isEmpty() -> Empty()
        !Pattern.compile("[a-zA-Z0-9!#\\$%&'\\*\\+\\/=\\?\\^_`\\{\\|\\}~-]+(\\.[a-zA-Z0-9!#\\$%&'\\*\\+\\/=\\?\\^_`\\{\\|\\}~-]+)*@([a-zA-Z0-9]+(-[a-zA-Z0-9]+)*\\.)+[a-zA-Z0-9]+(-[a-zA-Z0-9]+)*").matcher(
            email
        )
                .matches() -> Failed("")
        else -> Ok("")
    }

}
