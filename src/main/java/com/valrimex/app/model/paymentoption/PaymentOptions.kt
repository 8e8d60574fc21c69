/*
 * Gson wrapper for the "userPaymentOptions" array; the list is null when the key is absent.
 */
package com.valrimex.app.model.paymentoption

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaymentOptions(
     @SerializedName("userPaymentOptions")
     @Expose
     var userPaymentOptions: List<PaymentOption>? = null
)
