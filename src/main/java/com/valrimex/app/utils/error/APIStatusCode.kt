/*
 * Maps the HTTP status codes that the API layer handles to named constants, each carrying its
 * numeric code.
 */
package com.valrimex.app.utils.error

enum class APIStatusCode(val code: Int) {

    SUCCESS(200),
    NO_CONTENT(204),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN_ACCESS(403),
    NOT_FOUND(404),
    NOT_ACCEPTABLE(406),
    CONFLICT(409),
    GONE(410),
    PRECONDITION_FAILED(412),
    TOO_MANY_REQUESTS(429),
    UNAVAILABLE_FOR_LEGAL_REASONS(451),
    SERVER_ERROR(500),
    BAD_GATEWAY(502),
    NOT_MODIFIED(304);

    companion object {
        /**
         * Returns the constant for a known error code or 304, and null for anything else,
         * including null input, 200 and 204, which have constants but no mapping here.
         */
        fun checkErrorCode(errorCode: Int?): APIStatusCode? {
            return when (errorCode) {
                400 -> BAD_REQUEST
                401 -> UNAUTHORIZED
                403 -> FORBIDDEN_ACCESS
                404 -> NOT_FOUND
                304 -> NOT_MODIFIED
                406 -> NOT_ACCEPTABLE
                409 -> CONFLICT
                410 -> GONE
                412 -> PRECONDITION_FAILED
                429 -> TOO_MANY_REQUESTS
                451 -> UNAVAILABLE_FOR_LEGAL_REASONS
                500 -> SERVER_ERROR
                502 -> BAD_GATEWAY
                else -> null
            }
        }
    }
}
