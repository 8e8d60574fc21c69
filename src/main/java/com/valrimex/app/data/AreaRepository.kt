/*
 * Fetches areas inside a rectangle by wrapping the retrofitClient request in GetAreas and passing
 * it to BaseRepository.call, which enqueues it and returns LiveData.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.data.apicalls.area.GetAreas
import com.valrimex.app.model.areas.AreasResponse
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.RectangleCoordinates

open class AreaRepository: BaseRepository(), AreaRepositoryProvider {

    override fun getAreas(coordinates: RectangleCoordinates): LiveData<CallbackResponse<AreasResponse>> {
        return call(GetAreas(retrofitClient.getAllAreas(coordinates)))
    }

}
