/*
 * Holds the four animation resource ids that Navigator passes to setCustomAnimations.
 */
package com.valrimex.app.coordinators.navigator

data class CustomAnimation(val enter: Int, val exit: Int, val popEnter: Int, val popExit: Int)
