/*
 * Formats a duration in seconds as compact hour and minute text, dropping leftover seconds.
 */
package com.valrimex.app.utils.time

object TimeUtils {
    fun secondsToHoursMinutes(seconds: Int): Pair<Int, Int> = seconds / 3600 to (seconds % 3600) / 60

    /**
     * For example, 3725 gives (1, 2) and "1h2min", 7200 gives "2h", and 0 gives "0min" because the
     * hours check runs first.
     */
    fun convertTimeToStringInHoursAndMinutes(value: Int): String = secondsToHoursMinutes(value).let {
        when {
            it.first == 0 -> "${it.second}min"
            it.second == 0 -> "${it.first}h"
            else -> "${it.first}h${it.second}min"
        }
    }
}
