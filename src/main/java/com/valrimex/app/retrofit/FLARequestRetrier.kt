/*
 * OkHttp interceptor that puts the stored access token on requests that already carry an
 * Authorization header. On a 401 it uses the stored refresh token to call
 * APIService.loginByRefreshToken synchronously, saves the new token pair and replays the request
 * once. If the refresh fails, it logs the failure, clears the stored user, signals LOGGED_OUT and
 * hands back the original 401. Each exchange runs while holding this instance's lock, so requests
 * passing through the same instance are handled one at a time.
 */
package com.valrimex.app.retrofit

import com.valrimex.app.app.log
import com.valrimex.app.global.GlobalSignals
import com.valrimex.app.model.authentication.AuthenticationStatus
import com.valrimex.app.model.authentication.RefreshTokenRequest
import com.valrimex.app.utils.error.APIStatusCode
import com.valrimex.app.utils.prefs.UserPreferencesManager

import okhttp3.Interceptor
import okhttp3.Response

class FLARequestRetrier(private val service: APIService) : Interceptor {

    private companion object {
        const val AUTHORIZATION_KEY = "Authorization"
        const val TAG = "FLARequestRetrier"
    }

    override fun intercept(chain: Interceptor.Chain): Response? {
        // We need to avoid the concurrency issues that we might have here
        return synchronized(this) {
            val originalRequest = chain.request()
            val builder = originalRequest.newBuilder()

            // Unauthenticated calls are left untouched. If no token is stored, the caller's header
            // value is kept.
            if (originalRequest.header(AUTHORIZATION_KEY) != null) {
                UserPreferencesManager.getAccessToken()?.let {
                    builder.header(AUTHORIZATION_KEY, it)
                }
            }

            val originalResponse = chain.proceed(builder.build())
            val refreshToken = UserPreferencesManager.getRefreshToken()
            // A 401 with no stored refresh token is returned as it is, with no refresh attempt and
            // no logout.
            if (originalResponse.code() == APIStatusCode.UNAUTHORIZED.code && refreshToken != null) {
                val apiRefreshTokenCall = service.loginByRefreshToken(RefreshTokenRequest(refreshToken))
                val apiRefreshTokenResponse = apiRefreshTokenCall.execute()
                // The check "!= false" accepts a null body as well as a valid one. With a null
                // body nothing is saved, and the retry keeps the request's original headers.
                if (apiRefreshTokenResponse.isSuccessful && apiRefreshTokenResponse.body()?.isValid() != false) {
                    apiRefreshTokenResponse.body()?.let {
                        UserPreferencesManager.saveAccessToken(it.accessToken)
                        UserPreferencesManager.saveRefreshToken(it.refreshToken)
                    }

                    // The retry is built from the original request, not from builder, so the
                    // caller's original Authorization value is reused when the refreshed body has
                    // no token.
                    val retryBuilder = originalRequest.newBuilder()
                    apiRefreshTokenResponse.body()?.accessToken?.let {
                        retryBuilder.header(AUTHORIZATION_KEY, it)
                    }

                    // OkHttp allows a new request on the chain only once the 401 is closed.
                    originalResponse.close()
                    // The retried response is returned without further checks, so a second 401
                    // reaches the caller unchanged.
                    chain.proceed(retryBuilder.build())
                } else {
                    "Refresh API Token failed with error: (${apiRefreshTokenResponse.raw()})".run {
                        log.logException(Throwable(this))
                        log.error(TAG, this)
                    }

                    // Runs even when the refresh call itself answered with a non-success status.
                    logout()

                    originalResponse
                }
            } else {
                originalResponse
            }
        }
    }

    /**
     * Removes the stored user before announcing LOGGED_OUT, so the saved user is already gone when
     * the signal is posted.
     */
    private fun logout() {
        UserPreferencesManager.removeUser()
        GlobalSignals.instance.authenticationChange.postValue(AuthenticationStatus.LOGGED_OUT)
    }
}
