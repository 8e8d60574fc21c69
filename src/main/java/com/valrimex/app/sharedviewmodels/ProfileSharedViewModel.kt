/*
 * Shares profile state between screens as LiveData: the user, the promotion list, and two signals
 * posted after a user or promotion update.
 */
package com.valrimex.app.sharedviewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.valrimex.app.model.promotions.Promotion
import com.valrimex.app.model.user.User

class ProfileSharedViewModel(application: Application) : AndroidViewModel(application) {
    val userInfo: MutableLiveData<User> = MutableLiveData()
    val promotions: MutableLiveData<List<Promotion>> = MutableLiveData()
    /**
     * Carries Unit, so observers react to the event itself rather than to any value.
     */
    val userUpdated: MutableLiveData<Unit> = MutableLiveData()
    val promotionUpdated: MutableLiveData<Boolean> = MutableLiveData()
}
