package com.valrimex.app.utils.prefs

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference

/**
 * Thin wrapper over the app's default SharedPreferences. The context is held weakly; once it is
 * gone every get returns null and every put or remove does nothing.
 */
class SharedPreferencesManager(private val context: WeakReference<Context>) {

    private val preferences: SharedPreferences?
        get() = context.get()?.let {
            it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE)
        }

    fun putString(key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    fun putInt(key: String, value: Int) {
        preferences?.edit()?.putInt(key, value)?.apply()
    }

    fun putLong(key: String, value: Long) {
        preferences?.edit()?.putLong(key, value)?.apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences?.edit()?.putBoolean(key, value)?.apply()
    }

    /**
     * Null when the key is absent. A value stored under another type throws ClassCastException.
     */
    fun getString(key: String): String? =
        preferences?.takeIf { it.contains(key) }?.getString(key, null)

    fun getInt(key: String): Int? =
        preferences?.takeIf { it.contains(key) }?.getInt(key, 0)

    fun getLong(key: String): Long? =
        preferences?.takeIf { it.contains(key) }?.getLong(key, 0L)

    fun getBoolean(key: String): Boolean? =
        preferences?.takeIf { it.contains(key) }?.getBoolean(key, false)

    fun remove(key: String) {
        preferences?.edit()?.remove(key)?.apply()
    }
}
