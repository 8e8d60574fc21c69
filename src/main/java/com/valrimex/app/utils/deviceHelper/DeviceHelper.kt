/*
 * Reports device and OS details from Build and system settings, plus an app-level device ID kept
 * in UserPreferencesManager.
 */
package com.valrimex.app.utils.deviceHelper

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings

import com.valrimex.app.utils.prefs.UserPreferencesManager

import java.util.UUID

object DeviceHelper {

    /**
     * Returns the stored ID if there is one; otherwise it creates a random UUID and saves it, so
     * later calls return that same value.
     */
    fun deviceUUID(): String {
        return UserPreferencesManager.getDeviceID() ?: run {
            val randomUUID = UUID.randomUUID().toString()
            UserPreferencesManager.saveDeviceID(randomUUID)
            return randomUUID
        }
    }

    fun deviceModel(): String {
        return Build.MODEL
    }

    fun deviceModelIdentifier(): String {
        return Build.DEVICE
    }

    fun deviceName(contentResolver: ContentResolver) : String {
        // The setting is unset on some devices, which gives an empty name.
        return Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME) ?: ""
    }

    fun systemVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun systemName(): String {
        return "Android"
    }
}
