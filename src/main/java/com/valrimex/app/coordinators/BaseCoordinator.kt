package com.valrimex.app.coordinators

import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.mainactivity.MainActivityCoordinator

abstract class BaseCoordinator(override val navigator: Navigator) : Coordinator {

    override var parent: Coordinator? = null
    override var children: ArrayList<Coordinator> = ArrayList()

    /**
     * Only one child per concrete class; a duplicate is ignored, and onAdded is then not called.
     */
    override fun addChild(coordinator: Coordinator, onAdded: (() -> Unit)?) {
        children.find { coordinatorChild ->
            coordinatorChild.javaClass.name.equals(
                    coordinator.javaClass.name
            )
        }?.let {
            // child already exists!
        } ?: run {
            coordinator.parent = this
            children.add(coordinator)

            onAdded?.invoke()
        }
    }

    override fun removeFromParent() {
        parent?.let {
            // remove coordinator from its parent list
            it.children.removeAll { it === this }
        }
    }

    override fun removeParent() {
        // get the grandparent and set it as the parent of this particular coordinator.
        parent?.let {
            // Without a grandparent nothing changes.
            it.parent?.let { grandparent ->
                // coordinator's current parent will be removed
                removeFromParent()
                // coordinator's grandparent's children list will remove coordinator's current parent
                grandparent.children.removeAll { it === this.parent }
                // set grandparent as coordinator's parent
                grandparent.addChild(this)
                this.parent = grandparent
            }
        }
    }

    override fun makeMeRoot() {
        // Climbs one level per pass until MainActivityCoordinator is the parent.
        while (parent !is MainActivityCoordinator) {
            // keep removing the parent until we get to MainActivityCoordinator as the parent
            removeParent()
        }
    }

    override fun startWithDeepLink(completion: (() -> Unit)?) {
    }

    override fun freeChildren() {
        children.removeAll { true }
    }
}
