package com.valrimex.app.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <VM : ViewModel> viewModelFactory(crossinline createViewModel: () -> VM) =
        object : ViewModelProvider.Factory {
            // aClass is ignored, so every requested class gets whatever createViewModel builds.
            override fun <T : ViewModel?> create(aClass: Class<T>) = createViewModel() as T
        }
