/*
 * Finds the visible fragment that handles back presses and lets it consume the back action.
 */
package com.valrimex.app.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valrimex.app.coordinators.navigator.OnBackPressed

fun FragmentManager.getVisibleFragment(): Fragment? {
    // Only OnBackPressed fragments are checked, newest first. Child managers are searched before
    // the fragment itself, so the deepest visible handler wins.
    fragments
        .filter { it is OnBackPressed }
        .reversed()
        .forEach {
            val fragmentManager = it.childFragmentManager
            fragmentManager.getVisibleFragment()?.let { return it }
            if (it.isVisible) return it
        }

    return null
}

fun FragmentManager.backActionHandledByFragment(): Boolean {
    val visibleFragment = getVisibleFragment()

    // The cast cannot fail because the search returns only OnBackPressed fragments.
    return if (visibleFragment != null) (visibleFragment as OnBackPressed).onBackPressed() else false
}
