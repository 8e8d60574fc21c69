package com.valrimex.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * The app's start command (README): App and the launcher MainActivity under Robolectric, pointed at
 * the backend stand-in; what it shows is drawn to target/screenshot.png. Left out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStart {
    @Test
    fun start() {
        TestSupport.backend()
        val activity = TestSupport.launch().get()
        TestSupport.idleUntil(3_000) { false }
        val file = File(System.getProperty("screenshot", "target/screenshot.png"))
        TestSupport.screenshot(activity, file)
        println("The app shows ${activity.supportFragmentManager.fragments.map { it.javaClass.simpleName }}; screenshot: ${file.absolutePath}")
    }
}
