/*
 * Runs Retrofit calls asynchronously and turns each outcome into a CallbackResponse posted to new
 * LiveData. call enqueues the request. A network failure becomes an APIError directly. An HTTP
 * response goes through handleResponse, which classifies the status code, parses the server's
 * error message, logs any error and pairs it with the body.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.app.log
import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.errorResponse.ErrorResponse
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.retrofit.RetrofitClient
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.error.APIStatusCode
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseRepository {

    private companion object {
        const val TAG = "BaseRepository"
    }

    val retrofitClient = RetrofitClient

    /**
     * Returns the LiveData at once; it stays empty until one of the callbacks posts a value.
     * postValue works from any thread and delivers the value to observers on the main thread.
     */
    fun <T> call(apiCall: BaseAPICall<T>): LiveData<CallbackResponse<T>> {
        val callbackResponse = MutableLiveData<CallbackResponse<T>>()

        apiCall.call.enqueue(object : Callback<T> {

            override fun onFailure(call: Call<T>, t: Throwable) {
                // A failure here has no HTTP response, so the error is built from the throwable
                // alone.
                val error = APIError.error(t)
                log.logException(t)
                log.error(
                    TAG, error.loggerErrorMessage(
                        call.request().url().toString()
                    )
                )
                callbackResponse.postValue(CallbackResponse(error, null))
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {

                callbackResponse.postValue(handleResponse(response, apiCall.codeMessageDictionary))
            }
        })

        return callbackResponse
    }

    /**
     * Open so that subclasses can reclassify a response before it is posted, as PaymentRepository
     * does.
     */
    open fun <T> handleResponse(
        response: Response<T>,
        errorMessageDictionary: Map<APIStatusCode, String?>
    ): CallbackResponse<T> {
        var error: APIError? = null

        // A code below SUCCESS, or at or above BAD_REQUEST, is a failure; any code in between
        // leaves error null.
        if (response.code() < APIStatusCode.SUCCESS.code || response.code() >= APIStatusCode.BAD_REQUEST.code) {
            // A null result means the code matches no APIStatusCode, so a generic error without a
            // server message is used.
            val errorCode = APIStatusCode.checkErrorCode(response.code())

            if (errorCode != null) {
                var errorMessage: String? = null
                // string() consumes the error body, so it can be read only once.
                val errorBodyText = response.errorBody()?.string()
                if (errorBodyText != null && errorBodyText.isNotEmpty()) {
                    // A body that cannot be parsed is logged and ignored; the error is still
                    // built, just without a server message.
                    try {
                        val gson = Gson()
                        val errorResponse = gson.fromJson(errorBodyText, ErrorResponse::class.java)
                        errorMessage = errorResponse.message
                    } catch (e: Exception) {
                        log.error(
                            TAG,
                            "API Error (${response.raw()}, Failed to parse API Error Response: $errorBodyText)"
                        )
                        log.logException(e)

                    }

                }
                // localizedMessage is null when the call's dictionary has no entry for this code.
                error = APIError.apiError(
                    errorCode,
                    errorMessage = errorMessage,
                    localizedMessage = errorMessageDictionary[errorCode]
                )
            } else {
                error = APIError.error(null)
            }
        }

        // Each error is written with log.error and is also passed to logException wrapped in a
        // Throwable.
        error?.let {
            val errorMessage = error.loggerErrorMessage(
                response.raw().request().url().toString(),
                response.code()
            )
            log.error(TAG, errorMessage)
            log.logException(Throwable(errorMessage))
        }

        // The body is passed along even when there is an error; Retrofit leaves body() null for
        // unsuccessful responses.
        return CallbackResponse(error, response.body())
    }
}
