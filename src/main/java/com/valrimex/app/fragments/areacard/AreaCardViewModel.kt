/*
 * Turns an area type into the title and description shown on an area card. Setting areaType
 * triggers the mediator, which resolves both strings from resources and publishes them together as
 * one AreaCardData. DEFAULT and FORBIDDEN share the same strings.
 */
package com.valrimex.app.fragments.areacard

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.valrimex.app.R
import com.valrimex.app.model.areas.AreaType

class AreaCardViewModel(application: Application) : AndroidViewModel(application) {
    val areaType = MutableLiveData<AreaType>()
    val areaCardData = MediatorLiveData<AreaCardData>()

    init {
        areaCardData.addSource(areaType) {type ->
            type?.let {
                val title = application.getString(
                    when (it) {
                        AreaType.DEFAULT, AreaType.FORBIDDEN -> R.string.forbidden_area_title
                        AreaType.PARKING -> R.string.parking_area_title
                        AreaType.RESTRICTED -> R.string.restricted_area_title
                    }
                )

                val description = application.getString(
                    when (it) {
                        AreaType.DEFAULT, AreaType.FORBIDDEN -> R.string.forbidden_area_description
                        AreaType.PARKING -> R.string.parking_area_description
                        AreaType.RESTRICTED -> R.string.restricted_area_description
                    }
                )

                // postValue hands the card to the main thread later, so observers see it after
                // this source callback returns.
                areaCardData.postValue(AreaCardData(title, description))
            }
        }
    }
}
