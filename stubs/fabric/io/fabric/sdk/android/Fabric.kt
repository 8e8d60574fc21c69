/* Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (not served): holds the kits the app
 * starts, with the app context and identifier; the first Fabric.with call wins, as later ones are
 * ignored. */
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor(
    val context: Context,
    val kits: List<Kit>,
    val appIdentifier: String
) {

    class Builder(context: Context) {
        private val context: Context = context.applicationContext ?: context
        private var kits: List<Kit> = emptyList()
        private var appIdentifier: String? = null

        fun kits(vararg kits: Kit): Builder = apply { this.kits = kits.toList() }

        fun appIdentifier(appIdentifier: String): Builder = apply { this.appIdentifier = appIdentifier }

        /** Without an identifier the package name is used. */
        fun build(): Fabric = Fabric(context, kits, appIdentifier ?: context.packageName)
    }

    companion object {
        @Volatile
        private var singleton: Fabric? = null

        @JvmStatic
        fun with(fabric: Fabric): Fabric = synchronized(this) {
            singleton ?: fabric.also {
                singleton = it
                it.kits.forEach { kit -> kit.start(it) }
            }
        }

        @JvmStatic
        fun isInitialized(): Boolean = singleton != null

        /** The started kit of the given class, or null. */
        @JvmStatic
        fun <T : Kit> getKit(kitClass: Class<T>): T? =
            singleton?.kits?.firstOrNull { kitClass.isInstance(it) }?.let { kitClass.cast(it) }
    }
}
