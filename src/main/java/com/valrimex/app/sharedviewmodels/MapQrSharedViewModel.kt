/*
 * Holds a device code as observable LiveData, shared by the screens that use this view model.
 */
package com.valrimex.app.sharedviewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class MapQrSharedViewModel(application: Application) : AndroidViewModel(application) {
    val deviceCode = MutableLiveData<String>()
}
