package com.valrimex.app.model.errorResponse

import com.google.gson.Gson

interface JSONConvertable {
    /**
     * Serializes the runtime object with a new default-configured Gson on each call.
     */
    fun toJSON(): String = Gson().toJson(this)
}
