/*
 * Exposes one Boolean LiveData that screens sharing this view model observe to refresh promotions.
 */
package com.valrimex.app.sharedviewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class PromotionSharedViewModel(application: Application) : AndroidViewModel(application) {
    val updatePromotions: MutableLiveData<Boolean> = MutableLiveData()
}
