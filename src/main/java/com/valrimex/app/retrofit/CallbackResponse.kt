/*
 * Pairs an optional API error with optional typed data; either may be null.
 */
package com.valrimex.app.retrofit

import com.valrimex.app.utils.error.APIError

data class CallbackResponse<T>(
        val error: APIError?, val data: T?
)
