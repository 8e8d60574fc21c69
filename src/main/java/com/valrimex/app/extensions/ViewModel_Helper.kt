package com.valrimex.app.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <VM : ViewModel> viewModelFactory(crossinline f: () -> VM) =
        object : ViewModelProvider.Factory {
            // aClass is ignored, so every requested class gets whatever f builds.
            override fun <T : ViewModel?> create(aClass: Class<T>) = f() as T
        }
