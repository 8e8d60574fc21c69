/*
 * Fetches zones by wrapping retrofitClient.getZones() in GetZones and returning the LiveData from
 * the inherited call.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.data.apicalls.zones.GetZones
import com.valrimex.app.model.zones.ZonesResponse
import com.valrimex.app.retrofit.CallbackResponse

class ZonesRepository : BaseRepository(), ZonesRepositoryProvider {
    override fun getZones(): LiveData<CallbackResponse<ZonesResponse>> {
        return call(GetZones(retrofitClient.getZones()))
    }
}
