/*
 * Gives implementers a default toJSON that serializes through a new Gson instance, and a
 * file-private reified parse back.
 */
package com.valrimex.app.model.errorResponse

import com.google.gson.Gson

interface JSONConvertable {
    fun toJSON(): String = Gson().toJson(this)
}

private inline fun <reified T : JSONConvertable> String.toObject(): T {
    return Gson().fromJson(this, T::class.java)
}
