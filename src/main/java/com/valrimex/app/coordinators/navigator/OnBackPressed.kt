package com.valrimex.app.coordinators.navigator

/**
 * Interface to handle back press events within the navigation system.
 */
interface OnBackPressed {
    /**
     * The returned Boolean tells the caller whether this handler took the press.
     */
    fun onBackPressed(): Boolean
}
