package com.valrimex.app.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.valrimex.app.utils.uivalidation.ValidationResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// extension functions for livedata


fun <T> LiveData<T>.blockingObserve(): T?{
    var value: T? = null
    val latch = CountDownLatch(1)
    val observer = Observer<T> {
        value = it
        latch.countDown()
    }
    observeForever(observer)
    // Waits at most two seconds, so this returns null if nothing is emitted by then.
    latch.await(2,TimeUnit.SECONDS)
    removeObserver(observer)
    return value
}



fun displayValidationMessage(validationResults : MutableLiveData<ArrayList<ValidationResult>>) : MediatorLiveData<ValidationResult> {
    val result = MediatorLiveData<ValidationResult>()
    var isEmpty = false
    var isValid = false

    // Empty takes priority over Ok, and Ok over Failed.
    val update = {
        if (isEmpty){
            // when all are empty - we show empty
            result.value = ValidationResult.Empty()
        }else if (isValid){
            result.value = ValidationResult.Ok(" ")
        }else{
            // if one is not valid - we show error
            result.value = ValidationResult.Failed(" ")
        }
    }

    result.addSource(validationResults){ it?.let {
        // An empty list counts as both valid and empty, so it shows Empty.
        isValid = it.all { it.isValid }
        isEmpty = it.all { it.isEmpty }
        update()
    }}
    return result
}


fun <T>  MutableLiveData<T>.notifyObserver() {
    // Reassigning the same value re-emits it, so observers see in-place changes to the list.
    value = value
}

fun <T> MutableLiveData<ArrayList<T>>.replace(index : Int, item : T){
    val value = this.value
             ?: arrayListOf()
    // An existing index is overwritten and index equal to size appends. A larger index makes add
    // throw.
    if (value.size > index){
        value.removeAt(index)
    }
    value.add(index,item)
    postValue(value)
}

fun <T> MutableLiveData<ArrayList<T>>.add(item : T){
    val value = this.value
            ?: arrayListOf()
    value.add(item)
    postValue(value)
}


/**
 * Adds [source] for one answer: it is removed before [onChanged] sees the value, so a request's
 * LiveData is dropped once it has answered.
 */
fun <S> MediatorLiveData<*>.addSourceOnce(source: LiveData<S>, onChanged: (S?) -> Unit) {
    addSource(source) {
        removeSource(source)
        onChanged(it)
    }
}

fun <A, B> zipLiveData(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> {
    return MediatorLiveData<Pair<A, B>>().apply {
        var lastA: A? = null
        var lastB: B? = null

        fun update() {
            val localLastA = lastA
            val localLastB = lastB
            // Emits only once both sources have produced non-null values. A later null keeps the
            // last pair.
            if (localLastA != null && localLastB != null)
                this.value = Pair(localLastA, localLastB)
        }

        addSource(a) {
            lastA = it
            update()
        }
        addSource(b) {
            lastB = it
            update()
        }
    }
}
