/*
 * Lists the kinds of promo code; the constructor value is not kept as a property.
 */
package com.valrimex.app.model.promotions

enum class CodeType(value: String) {
    MINUTES("MINUTES"), RIDES("RIDES"), METERS("METERS"), EURO("EURO"),

    NO_PROMOTIONS("")
}
