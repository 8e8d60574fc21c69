/*
 * Exposes four authentication requests: sending a verification code, sign-up, refresh-token login
 * and phone verification. Each wraps the matching retrofitClient request in its own BaseAPICall
 * subclass and passes it to BaseRepository.call. Each method returns at once with LiveData that is
 * filled when the request completes or fails.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.data.apicalls.authentication.LoginByRefreshToken
import com.valrimex.app.data.apicalls.authentication.SendVerificationCode
import com.valrimex.app.data.apicalls.authentication.SignUp
import com.valrimex.app.data.apicalls.authentication.VerifyPhone
import com.valrimex.app.model.authentication.RefreshTokenResponse
import com.valrimex.app.model.user.SignUpRequest
import com.valrimex.app.model.user.User
import com.valrimex.app.model.user.VerifyPhoneRequest
import com.valrimex.app.retrofit.CallbackResponse

open class AuthenticationRepository: BaseRepository(), AuthenticationRepositoryProvider {
    /**
     * The body type is Void, so success shows only as a CallbackResponse with no error.
     */
    override fun sendVerificationCode(verifyPhoneRequest: VerifyPhoneRequest): LiveData<CallbackResponse<Void>> {
        return call(SendVerificationCode(retrofitClient.sendVerificationCode(verifyPhoneRequest)))
    }

    override fun signUp(request: SignUpRequest): LiveData<CallbackResponse<User>> {
        return call(SignUp(retrofitClient.signUp(request)))
    }

    override fun loginByRefreshToken(refreshToken: String): LiveData<CallbackResponse<RefreshTokenResponse>> {
        return call(LoginByRefreshToken(retrofitClient.loginByRefreshToken(refreshToken)))
    }

    /**
     * Takes a SignUpRequest, not the VerifyPhoneRequest used by sendVerificationCode.
     */
    override fun verifyPhone(request: SignUpRequest): LiveData<CallbackResponse<User>> {
        return call(VerifyPhone(retrofitClient.verifyPhone(request)))
    }
}
