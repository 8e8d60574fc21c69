/*
 * Declares the area lookup; the returned LiveData later holds a CallbackResponse with the areas or
 * an error.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.model.areas.AreasResponse
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.RectangleCoordinates

interface AreaRepositoryProvider {
    fun getAreas(coordinates: RectangleCoordinates): LiveData<CallbackResponse<AreasResponse>>
}
