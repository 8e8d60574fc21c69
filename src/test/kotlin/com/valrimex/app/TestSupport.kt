package com.valrimex.app

import android.Manifest
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import backend.BackendStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.segment.analytics.Analytics
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.global.GlobalSignals
import com.valrimex.app.mainactivity.MainActivity
import com.valrimex.app.retrofit.RetrofitClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import java.io.File
import java.io.InputStream
import java.lang.reflect.Proxy

/** What the tests share: the backend stand-in, the app's start, and waiting for what it posts. */
object TestSupport {

    private var baseUrl: String? = null
    private var processStarted = false

    /** Starts the backend stand-in once, with fresh state, and points the app at it. */
    fun backend() {
        newProcess()
        val url = baseUrl ?: BackendStandIn.start().also { baseUrl = it }
        BackendStandIn.reset()
        RetrofitClient.BASE_URL = url
    }

    /**
     * Each test is a new process of the app, but the JVM keeps what a process end would release: the
     * Segment client (one per write key, a second one refuses to build), the process lifecycle with
     * the counts of earlier tests' activities, the app's analytics providers and its global signals with their
     * last values.
     */
    private fun newProcess() {
        val segment = Analytics::class.java.getDeclaredField("singleton").apply { isAccessible = true }
        (segment.get(null) as Analytics?)?.let { segment.set(null, null); it.shutdown() }
        (Analytics::class.java.getDeclaredField("INSTANCES").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        val process = ProcessLifecycleOwner.get()
        fun set(name: String, value: Any) =
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(process, value)
        set("mStartedCounter", 0); set("mResumedCounter", 0); set("mPauseSent", true); set("mStopSent", true)
        set("mRegistry", LifecycleRegistry(process))
        (AnalyticsHelper::class.java.getDeclaredField("analyticsProviders").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        GlobalSignals::class.java.getDeclaredField("instace").apply { isAccessible = true }.set(null, null)
        processStarted = false
    }

    /** The manifest's content providers, which a process start creates (Robolectric leaves them to a first query). */
    private fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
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
        if (!processStarted) startProviders().also { processStarted = true }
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

    /** The payloads the Segment client has queued for upload, read from its own disk queue with its own reader. */
    fun segmentQueue(): List<JsonObject> {
        val queueFile = Class.forName("com.segment.analytics.QueueFile")
        val visitor = Class.forName("com.segment.analytics.PayloadQueue\$ElementVisitor")
        val found = ArrayList<JsonObject>()
        RuntimeEnvironment.getApplication().getDir("segment-disk-queue", Context.MODE_PRIVATE).listFiles()!!.forEach { file ->
            val queue = queueFile.getConstructor(File::class.java).newInstance(file)
            queueFile.getMethod("forEach", visitor).invoke(queue, Proxy.newProxyInstance(visitor.classLoader, arrayOf(visitor)) { _, _, args ->
                found.add(JsonParser.parseString(String(ByteArray(args[1] as Int).also { (args[0] as InputStream).read(it) })).asJsonObject)
            })
            queueFile.getMethod("close").invoke(queue)
        }
        return found
    }
}
