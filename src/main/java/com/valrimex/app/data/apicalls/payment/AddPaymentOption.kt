/*
 * Adapts a Retrofit call whose response body is PaymentOptions to the BaseAPICall contract.
 */
package com.valrimex.app.data.apicalls.payment

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.paymentoption.PaymentOptions
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

class AddPaymentOption(override var call: Call<PaymentOptions>) : BaseAPICall<PaymentOptions> {
    /**
     * This map is left empty, so this call pairs no APIStatusCode with a message.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
