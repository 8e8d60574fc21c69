/*
 * Passes on only the non-null values of a LiveData: nonNull() builds a mediator that copies each
 * non-null emission, and the observe extension drops nulls before it calls the lambda.
 */
package com.valrimex.app.utils.liveData

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class NonNullMediatorLiveData<T : Any> : MediatorLiveData<T>()

fun <T : Any> LiveData<out T?>.nonNull(): NonNullMediatorLiveData<T> {
    val mediator = NonNullMediatorLiveData<T>()
    mediator.addSource(this) {
        it?.let {
            mediator.value = it
        }
    }
    return mediator
}

fun <T : Any> NonNullMediatorLiveData<T>.observe(owner: LifecycleOwner, observer: (t: T) -> Unit) =
    observe(owner, Observer {
        it?.let(observer)
    })
