/* Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK (not served): a part that Fabric.with
 * starts. */
package io.fabric.sdk.android

abstract class Kit {

    /** The Fabric that started this kit, null until then. */
    var fabric: Fabric? = null
        internal set

    /** Called once by Fabric.with. */
    protected open fun onInit(fabric: Fabric) {}

    internal fun start(fabric: Fabric) {
        this.fabric = fabric
        onInit(fabric)
    }
}
