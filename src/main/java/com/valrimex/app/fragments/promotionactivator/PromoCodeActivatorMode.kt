/*
 * Promo code screen modes; each constant's message is mutable, shared state.
 */
package com.valrimex.app.fragments.promotionactivator

enum class PromoCodeActivatorMode(var message: String) {
    CODE_INVALID(""),
    CODE_VALID(""),
    CODE_VALIDATING("")
}
