/*
 * Contract for zone retrieval; ZonesRepository supplies its single method.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.model.zones.ZonesResponse
import com.valrimex.app.retrofit.CallbackResponse

interface ZonesRepositoryProvider {
    fun getZones(): LiveData<CallbackResponse<ZonesResponse>>
}
