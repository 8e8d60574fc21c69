@file:JvmName("JSONConvertableKt")

package com.valrimex.app.model.errorResponse

import com.google.gson.Gson

/**
 * Private, so callable only within this file; T must implement JSONConvertable.
 */
private inline fun <reified T : JSONConvertable> String.toObject(): T {
    return Gson().fromJson(this, T::class.java)
}
