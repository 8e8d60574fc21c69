/*
 * Holds a promo code to activate, plus optional latitude and longitude.
 */
package com.valrimex.app.model.promotions

class ActivatePromoCodeRequest(
    val code: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null
)
