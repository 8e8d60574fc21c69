package com.valrimex.app.coordinators

import com.valrimex.app.coordinators.navigator.Navigator

interface Coordinator {
    /**
     * completion may be null.
     */
    fun start(completion: (() -> Unit)?)
    fun startWithDeepLink(completion: (() -> Unit)?)

    var children: ArrayList<Coordinator>
    var parent: Coordinator?

    val navigator: Navigator

    fun makeMeRoot()
    fun freeChildren()

    /**
     * Adding a second child of the same class has no effect.
     */
    fun addChild(coordinator: Coordinator, onAdded: (() -> Unit)? = null)

    /**
     * Removes the current coordinator from its parent
     */
    fun removeFromParent()

    /**
     * Sets the grandparent (parent of the parent)
     * of the current coordinator as a new parent
     */
    fun removeParent()
}
