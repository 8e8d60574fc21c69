/*
 * Reads and updates a user through retrofitClient: every method turns its id and request into a
 * Retrofit Call, wraps it in the matching API-call object and returns the LiveData from the
 * inherited call. All five methods share the User response type, so callers read a User back
 * whichever field they change. The class holds no state of its own.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.data.apicalls.user.GetUserById
import com.valrimex.app.data.apicalls.user.UpdateUser
import com.valrimex.app.data.apicalls.user.UpdateUserAddress
import com.valrimex.app.data.apicalls.user.UpdateUserEmail
import com.valrimex.app.data.apicalls.user.UpdateUserPhone
import com.valrimex.app.model.user.EmailUpdateRequest
import com.valrimex.app.model.user.User
import com.valrimex.app.model.user.UserAddress
import com.valrimex.app.model.user.UserUpdateRequest
import com.valrimex.app.model.user.VerifyPhoneRequest
import com.valrimex.app.retrofit.CallbackResponse

class UserRepository : BaseRepository(), UserRepositoryProvider {
    /**
     * The id goes straight to the client; no local lookup or cache is consulted.
     */
    override fun getUserById(
        id: Int
    ): LiveData<CallbackResponse<User>> =
        call(
            GetUserById(
                retrofitClient.getUserById(id)
            )
        )

    override fun updateUser(
        id: Int, userUpdateRequest: UserUpdateRequest
    ): LiveData<CallbackResponse<User>> =
        call(
            UpdateUser(
                retrofitClient.updateUser(id, userUpdateRequest)
            )
        )

    override fun updateUserAddress(
        id: Int,
        userAddress: UserAddress
    ): LiveData<CallbackResponse<User>> =
        call(
            UpdateUserAddress(
                retrofitClient.updateUserAddress(id, userAddress)
            )
        )

    override fun updateUserEmail(
        id: Int,
        emailUpdateRequest: EmailUpdateRequest
    ): LiveData<CallbackResponse<User>> =
        call(
            UpdateUserEmail(
                retrofitClient.updateUserEmail(id, emailUpdateRequest)
            )
        )

    /**
     * The parameter is named phoneUpdateRequest but typed VerifyPhoneRequest, and that same object
     * is passed to the client call.
     */
    override fun updateUserPhone(
        id: Int,
        phoneUpdateRequest: VerifyPhoneRequest
    ): LiveData<CallbackResponse<User>> =
        call(
            UpdateUserPhone(
                retrofitClient.updateUserPhone(id, phoneUpdateRequest)
            )
        )

}
