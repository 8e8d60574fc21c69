/*
 * Turns repository results and input LiveData into MediatorLiveData outputs for the main activity,
 * wired once in init. Beta status and authentication changes are filtered into event-style
 * signals. Each id set on updateDataForUserWithId triggers a repository lookup whose user is
 * forwarded to userInfo.
 */
package com.valrimex.app.mainactivity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.data.BetaStatusRepository
import com.valrimex.app.data.UserRepository
import com.valrimex.app.model.authentication.AuthenticationStatus
import com.valrimex.app.model.betastatus.BetaStatus
import com.valrimex.app.model.betastatus.BetaStatusResponse
import com.valrimex.app.model.user.User
import com.valrimex.app.retrofit.CallbackResponse

class MainActivityViewModel(application: Application, private val betaStatusRepository: BetaStatusRepository, private val userRepository: UserRepository) : AndroidViewModel(application) {


    /**
     * Gets the message only when the status is OFF; any other status, a null response or null data
     * posts nothing.
     */
    val betaStatusOffMessage: MediatorLiveData<String> = MediatorLiveData()
    val loggedOut: MediatorLiveData<Unit> = MediatorLiveData()
    var userInfo: MediatorLiveData<User> = MediatorLiveData()
    val updateDataForUserWithId = MutableLiveData<Int>()

    val authenticationChange = MutableLiveData<AuthenticationStatus>()

    init {
        // MediatorLiveData only observes its sources while it has an active observer, so the beta
        // status result is handled once the UI observes this.
        betaStatusOffMessage.addSource(getBetaStatus()) { response ->
            response?.data?.let {
                if (it.status == BetaStatus.OFF) {
                    // postValue hands off to the main thread, so if several posts happen before
                    // dispatch, observers see only the last.
                    betaStatusOffMessage.postValue(it.message)
                }
            }
        }

        loggedOut.addSource(authenticationChange) { status ->
            if (status == AuthenticationStatus.LOGGED_OUT) {
                loggedOut.postValue(Unit)
            }
        }

        // Each requested user id adds a new source that feeds the loaded user into userInfo
        userInfo.addSource(updateDataForUserWithId) { userId ->
            userInfo.addSource(getUserByID(userId)) { response ->
                response?.data?.let {
                    userInfo.postValue(it)
                }
            }
        }
    }


    private fun getBetaStatus(): LiveData<CallbackResponse<BetaStatusResponse>> {
        return betaStatusRepository.getBetaStatus()
    }

    fun getUserByID(userId: Int) : LiveData<CallbackResponse<User>> {
        return userRepository.getUserById(userId)
    }

    /**
     * Does nothing when the user has no uuid; phoneMobile is passed through unchanged.
     */
    fun initAnalyticsUser(user: User) {
        val uuid = user.uuid
        if (uuid != null) {
            AnalyticsHelper.setUserWithParameters(uuid, user.phoneMobile)
        }
    }
}
