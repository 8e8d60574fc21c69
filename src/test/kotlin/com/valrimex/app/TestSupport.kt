package com.valrimex.app

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import backend.BackendStandIn
import com.segment.analytics.Analytics
import com.valrimex.app.global.GlobalSignals
import com.valrimex.app.mainactivity.MainActivity
import com.valrimex.app.retrofit.RetrofitClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import java.io.File

/** What the tests share: the backend stand-in, the app's start, and waiting for what it posts. */
object TestSupport {

    private var baseUrl: String? = null

    /** Starts the backend stand-in once, with fresh state, and points the app at it. */
    fun backend() {
        val url = baseUrl ?: BackendStandIn.start().also { baseUrl = it }
        BackendStandIn.reset()
        RetrofitClient.BASE_URL = url
        freshProcess()
    }

    /**
     * Tests share one sandbox, so what a process holds once lives on into the next test: Segment's
     * client of the earlier App (a second one with the same key throws) and the app's signals.
     */
    private fun freshProcess() {
        Analytics::class.java.run {
            getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
            (getDeclaredField("INSTANCES").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        }
        GlobalSignals::class.java.getDeclaredField("instace").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The app's own start: the launcher activity, created, started and resumed. The first launch
     * creates App (test classes are @LazyApplication), after granting what an install grants.
     */
    fun launch(): ActivityController<MainActivity> {
        val instrumentation = Shadow.extract<ShadowInstrumentation>(ShadowInstrumentation.getInstrumentation())
        ShadowInstrumentation::class.java.getDeclaredMethod("grantPermissions", Array<String>::class.java)
            .apply { isAccessible = true }
            .invoke(instrumentation, arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE))
        return Robolectric.buildActivity(MainActivity::class.java).setup().visible()
    }

    /** Runs the main looper until [done] holds, for at most [millis]. */
    fun idleUntil(millis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The fragment on top of the activity's container, waiting for it to be of type [T]. */
    inline fun <reified T : Fragment> awaitFragment(activity: FragmentActivity, millis: Long = 10_000): T {
        var found: T? = null
        idleUntil(millis) {
            found = activity.supportFragmentManager.fragments.lastOrNull { it is T && it.isResumed } as T?
            found != null
        }
        return found ?: throw AssertionError("no ${T::class.java.simpleName}; shown: " +
                activity.supportFragmentManager.fragments.map { it.javaClass.simpleName })
    }

    /** Draws what the activity shows into a PNG. */
    fun screenshot(activity: FragmentActivity, file: File) {
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
