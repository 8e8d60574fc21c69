/*
 * Lists the three kinds onto which TermsAndConditionsItem.type maps raw strings.
 */
package com.valrimex.app.model.termsandconditions

enum class TermsAndConditionsItemType {
    PRIVACY, TERMS, PROMO
}
