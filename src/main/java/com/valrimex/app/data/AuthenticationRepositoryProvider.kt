/*
 * Declares the authentication requests that AuthenticationRepository implements. Each returns
 * LiveData that is updated asynchronously, so callers must observe it rather than read it at once.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.model.authentication.RefreshTokenResponse
import com.valrimex.app.model.user.SignUpRequest
import com.valrimex.app.model.user.User
import com.valrimex.app.model.user.VerifyPhoneRequest
import com.valrimex.app.retrofit.CallbackResponse

interface AuthenticationRepositoryProvider {
    fun sendVerificationCode(verifyPhoneRequest: VerifyPhoneRequest): LiveData<CallbackResponse<Void>>
    fun signUp(request: SignUpRequest): LiveData<CallbackResponse<User>>
    fun loginByRefreshToken(refreshToken: String): LiveData<CallbackResponse<RefreshTokenResponse>>
    fun verifyPhone(request: SignUpRequest): LiveData<CallbackResponse<User>>
}
