/*
 * Provides static window helpers: one applies system UI visibility flags to a window's decor view,
 * the other reads the status bar height from the platform's dimension resources.
 */
package com.valrimex.app.utils

import android.content.res.Resources
import android.os.Build
import android.view.Window

class WindowUtils {

    companion object {
        fun customizeNotificationBar(window: Window, systemUIFlag: Int?) {
            // A null flag, or a device below Lollipop, leaves the window unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && systemUIFlag != null) {
                window.decorView.systemUiVisibility = systemUIFlag
            }
        }

        fun getStatusBarHeight(resources: Resources): Int {
            var result = 0
            val resourceId =
                resources.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
                )

            // A zero identifier means the platform resource was not found, so the method returns a
            // height of 0.
            if (resourceId != 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }
    }
}
