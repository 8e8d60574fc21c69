/*
 * Contract for user reads and updates, implemented by UserRepository; each method keys on an
 * integer id and answers with LiveData of CallbackResponse<User>.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.model.user.EmailUpdateRequest
import com.valrimex.app.model.user.User
import com.valrimex.app.model.user.UserAddress
import com.valrimex.app.model.user.UserUpdateRequest
import com.valrimex.app.model.user.VerifyPhoneRequest
import com.valrimex.app.retrofit.CallbackResponse

interface UserRepositoryProvider {
    fun getUserById(
        id: Int
    ): LiveData<CallbackResponse<User>>

    fun updateUser(
        id: Int,
        userUpdateRequest: UserUpdateRequest
    ): LiveData<CallbackResponse<User>>

    /**
     * Address updates send a whole UserAddress object.
     */
    fun updateUserAddress(
        id: Int,
        userAddress: UserAddress
    ): LiveData<CallbackResponse<User>>

    fun updateUserEmail(
        id: Int,
        emailUpdateRequest: EmailUpdateRequest
    ): LiveData<CallbackResponse<User>>

    /**
     * Phone updates take a VerifyPhoneRequest, the same type UserRepository forwards to the
     * client.
     */
    fun updateUserPhone(
        id: Int,
        phoneUpdateRequest: VerifyPhoneRequest
    ): LiveData<CallbackResponse<User>>
}
