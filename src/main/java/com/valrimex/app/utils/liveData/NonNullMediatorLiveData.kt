package com.valrimex.app.utils.liveData

import androidx.lifecycle.MediatorLiveData

/**
 * Adds no behaviour; the non-null bound on T marks values as never null.
 */
class NonNullMediatorLiveData<T : Any> : MediatorLiveData<T>()
