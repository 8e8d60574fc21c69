/* Stand-in for com.crashlytics.android.Crashlytics (Fabric's crash reporting kit, not served):
 * keeps the logged lines and exceptions in memory, bounded, and prints each to standard error,
 * since no report can be sent from here. Until Fabric.with has started it, calls are dropped. */
package com.crashlytics.android

import io.fabric.sdk.android.Fabric
import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {

    private val lines = ArrayDeque<String>()
    private val exceptions = ArrayDeque<Throwable>()

    /** The kept log lines, oldest first. */
    val loggedLines: List<String> get() = synchronized(this) { lines.toList() }

    /** The kept non-fatal exceptions, oldest first. */
    val loggedExceptions: List<Throwable> get() = synchronized(this) { exceptions.toList() }

    private fun keep(line: String) = synchronized(this) {
        lines.addLast(line)
        if (lines.size > MAX_KEPT) lines.removeFirst()
        System.err.println("Crashlytics: $line")
    }

    private fun keep(throwable: Throwable) = synchronized(this) {
        exceptions.addLast(throwable)
        if (exceptions.size > MAX_KEPT) exceptions.removeFirst()
        System.err.println("Crashlytics: non-fatal $throwable")
    }

    companion object {
        private const val MAX_KEPT = 500

        private val instance: Crashlytics?
            get() = Fabric.getKit(Crashlytics::class.java)

        @JvmStatic
        fun log(priority: Int, tag: String, msg: String) {
            instance?.keep("$priority/$tag: $msg")
        }

        @JvmStatic
        fun log(msg: String) {
            instance?.keep(msg)
        }

        @JvmStatic
        fun logException(throwable: Throwable) {
            instance?.keep(throwable)
        }
    }
}
