/*
 * Gson fills the device list and a total count, and either stays null when its key is absent.
 */
package com.valrimex.app.model.devices

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DevicesResponse(

    @Expose @SerializedName("devices") var devices: List<Device>? = null,
    @Expose @SerializedName("total") var total: Int? = null

)
