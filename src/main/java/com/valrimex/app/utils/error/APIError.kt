/*
 * Models failed network calls as three kinds: a thrown exception, an API response with a known
 * status code, and a Stripe error. Each kind yields a user-facing description from its own
 * messages or from app string resources, a log text with one line per field, and a promo-code
 * message.
 */
package com.valrimex.app.utils.error

import com.valrimex.app.R
import com.valrimex.app.app.App

sealed class APIError {

    data class error(val error: Throwable? = null) : APIError()

    data class apiError(val errorCode: APIStatusCode,
                        val errorMessage: String? = null,
                        val localizedMessage: String? = null) : APIError()

    data class stripeError(val errorMessage: String? = null) : APIError()

    /**
     * Can return null when no message applies and App.res is null.
     */
    val description: String? get() {
        when (this) {
            is error -> {
                return defaultDescription
            }
            is apiError -> {
                return when (errorCode) {
                    // For these codes the raw errorMessage is ignored, and only the localized
                    // message or the default text is shown.
                    APIStatusCode.SUCCESS, APIStatusCode.NO_CONTENT, APIStatusCode.FORBIDDEN_ACCESS,
                    APIStatusCode.NOT_MODIFIED, APIStatusCode.SERVER_ERROR, APIStatusCode.BAD_GATEWAY -> {
                        localizedMessage ?: defaultDescription
                    }

                    APIStatusCode.UNAUTHORIZED,
                    APIStatusCode.BAD_REQUEST,
                    APIStatusCode.NOT_FOUND,
                    APIStatusCode.TOO_MANY_REQUESTS,
                    APIStatusCode.PRECONDITION_FAILED,
                    APIStatusCode.NOT_ACCEPTABLE,
                    APIStatusCode.GONE,
                    APIStatusCode.CONFLICT,
                    APIStatusCode.UNAVAILABLE_FOR_LEGAL_REASONS -> {
                        // Falls back from the localized message to the raw server message, then to
                        // the default text.
                        localizedMessage ?: errorMessage ?: defaultDescription
                    }
                }
            }
            is stripeError -> {
                return errorMessage ?: App.res?.getString(R.string.stripe_api_call_error)
            }
        }
    }

    // Mark - Logger region

    private val apiErrorStatusCode: Int?
        get() {
            // Null for every kind except apiError, and the logger prints null as 0.
            return (this as? apiError)?.errorCode?.code
        }

    private val rawApiErrorMessage: String?
        get() {
            when (this) {
                is error -> {
                    return error?.message
                }
                is apiError -> {
                    return errorMessage
                }
                is stripeError -> {
                    return errorMessage
                }
            }
        }

    private val defaultDescription: String?
        get() = App.res?.getString(R.string.default_error_message)

    /**
     * Builds four lines, each starting with a newline, and prints missing values as Unknown, 0 or
     * empty text; for example, a stripeError with no arguments gives Status Code: 0 and Raw Status
     * Code From Response: 0.
     */
    fun loggerErrorMessage(endpoint: String? = null, statusCodeFromResponse: Int? = null): String {
        val endpointLine = "\nEndpoint: ${endpoint ?: "Unknown"}"
        val statusCode = "\nStatus Code: ${apiErrorStatusCode ?: 0}"
        val rawStatusCode = "\nRaw Status Code From Response: ${statusCodeFromResponse ?: 0}"
        val errorMessage = "\nerror Message: ${rawApiErrorMessage ?: ""}"
        return endpointLine + statusCode + rawStatusCode + errorMessage
    }

    val activatePromoCodeErrorMessage: String? get() {
        // Only an apiError's localizedMessage is used; any other kind, or a missing message, gives
        // the promotion error string.
        return (this as? apiError)?.localizedMessage ?: App.res?.getString(R.string.promotion_activator_error)
    }
}
