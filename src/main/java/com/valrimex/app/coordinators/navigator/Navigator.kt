/*
 * Shows fragments in a single container through a FragmentManager: add replaces the content,
 * stacking the previous state on the back stack unless it is a root add, and remove pops one
 * entry.
 */
package com.valrimex.app.coordinators.navigator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A helper class for managing navigation and handling fragments.
 */
open class Navigator(
    private val containerId: Int,
    private val fragmentManager: FragmentManager
) {
    open fun add(
        fragment: Fragment,
        animation: CustomAnimation? = null,
        addAsRoot: Boolean = false,
        completion: (() -> Unit)? = null
    ) {
        // A root add first drops every fragment and the whole back stack, so back cannot return
        // past the new root.
        if (addAsRoot) {
            clearFragmentsFromContainer()
        }

        val transaction = fragmentManager.beginTransaction()

        // Set custom animations if provided.
        animation?.let {
            transaction.setCustomAnimations(it.enter, it.exit, it.popEnter, it.popExit)
        }

        // A root transaction is kept off the back stack, so no pop can undo it.
        if (!addAsRoot) {
            transaction.addToBackStack(null)
        }

        transaction.replace(containerId, fragment)
        transaction.commit()

        // Runs straight after commit, which is asynchronous, so the fragment may not be attached
        // yet.
        completion?.invoke()
    }

    open fun remove() {
         fragmentManager.popBackStack()
    }

    private fun clearFragmentsFromContainer() {
        fragmentManager.fragments.forEach {
            fragmentManager.beginTransaction().remove(it).commit()
        }
        // A null name with the inclusive flag empties the entire back stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
