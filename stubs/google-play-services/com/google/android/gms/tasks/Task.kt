// Stand-in for Google Play services' com.google.android.gms.tasks.Task (Play services can't run here).
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

/**
 * The outcome of a piece of work, here always finished when handed out: a result, or the
 * exception that stopped it. Success listeners run on the main looper.
 */
class Task<TResult> private constructor(
    private val value: TResult?,
    val exception: Exception?
) {

    val isSuccessful: Boolean
        get() = exception == null

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        if (isSuccessful) {
            @Suppress("UNCHECKED_CAST")
            val result = value as TResult
            Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
        }
        return this
    }

    internal companion object {
        fun <T> forResult(result: T): Task<T> = Task(result, null)

        fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }
}
