package com.valrimex.app.account

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextSwitcher
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valrimex.app.R
import com.valrimex.app.TestSupport
import com.valrimex.app.app.App
import com.valrimex.app.fragments.map.MapFragment
import com.valrimex.app.fragments.map.MapVehicle
import com.valrimex.app.fragments.phoneentry.verifyphone.VerifyPhoneFragment
import com.valrimex.app.fragments.termsandprivacy.TermsAndPrivacyFragment
import com.valrimex.app.fragments.tutorial.TutorialFragment
import com.valrimex.app.fragments.tutorial.pager.TutorialScreenFragment
import com.valrimex.app.fragments.vehiclecard.VehicleCardFragment
import com.valrimex.app.mainactivity.MainActivity
import com.valrimex.app.webview.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File
import java.io.InputStream
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InfoScreensTest {

    private fun text(id: Int) = App.res!!.getString(id)

    @Test
    fun termsAndPrivacyShowEachTabsLinkInAWebView() {
        TestSupport.backend()
        val activity = SignedIn.atMap()
        SignedIn.chooseSetting(activity, SignedIn.openProfile(activity), 2)
        val terms = SignedIn.await(activity, TermsAndPrivacyFragment::class.java)
        val tabs = terms.requireView().findViewById<TabLayout>(R.id.termsAndPrivacyTabLayout)
        val pager = terms.requireView().findViewById<ViewPager>(R.id.termsAndPrivacyPager)
        listOf(R.string.terms_and_conditons to "https://terms-host.example/terms/at_terms.html",
            R.string.privacy_and_policy to "https://terms-host.example/terms/privacy.html").forEachIndexed { i, (title, link) ->
            tabs.getTabAt(i)!!.view.performClick()
            assertTrue(TestSupport.idleUntil { pager.currentItem == i })
            assertEquals(text(title), (tabs.getTabAt(i)!!.customView as TextView).text.toString())
            val page = terms.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$i") as WebViewFragment
            assertEquals(link, shadowOf(page.requireView() as WebView).lastLoadedUrl)
        }
    }

    @Test
    fun tutorialPagesForwardToDoneAndCloses() {
        TestSupport.backend()
        val activity = SignedIn.atMap()
        SignedIn.allowLocation(activity)
        var map: GoogleMap? = null
        (SignedIn.await(activity, MapFragment::class.java).childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment)
            .getMapAsync(object : OnMapReadyCallback { override fun onMapReady(googleMap: GoogleMap) { map = googleMap } })
        assertTrue(TestSupport.idleUntil { map?.markers?.any { it.tag is MapVehicle } == true })
        fun openTutorial(): TutorialFragment {
            if (SignedIn.find(activity.supportFragmentManager, VehicleCardFragment::class.java) == null)
                map!!.clickMarker(map!!.markers.first { it.tag is MapVehicle })
            val link = SignedIn.await(activity, VehicleCardFragment::class.java).requireView().findViewById<TextSwitcher>(R.id.linkText)
            assertTrue(TestSupport.idleUntil { (link.currentView as TextView).text.toString() == text(R.string.how_to_use_link) })
            link.performClick()
            return SignedIn.await(activity, TutorialFragment::class.java)
        }

        var tutorial = openTutorial()
        val pager = tutorial.requireView().findViewById<ViewPager>(R.id.tutorialPager)
        val next = tutorial.requireView().findViewById<Button>(R.id.nextButton)
        for (page in 0..3) {
            assertTrue(TestSupport.idleUntil { pager.currentItem == page })
            val screen = tutorial.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$page") as TutorialScreenFragment
            assertEquals(App.res!!.getString(R.string::class.java.getField("tutorial_title_${page + 1}").getInt(null)),
                screen.requireView().findViewById<TextView>(R.id.title).text.toString())
            TestSupport.idleUntil { next.text.toString().equals(text(if (page == 3) R.string.done else R.string.next), true) }
            assertEquals(text(if (page == 3) R.string.done else R.string.next).lowercase(), next.text.toString().lowercase())
            next.performClick()
        }
        assertTrue(TestSupport.idleUntil { SignedIn.find(activity.supportFragmentManager, MapFragment::class.java) != null })
        tutorial = openTutorial()
        tutorial.requireView().findViewById<Button>(R.id.closeButton).performClick()
        assertTrue(TestSupport.idleUntil { SignedIn.find(activity.supportFragmentManager, MapFragment::class.java) != null })
        assertEquals(null, SignedIn.find(activity.supportFragmentManager, TutorialFragment::class.java))
    }

    /** The payloads the Segment client has queued for upload, read from its own disk queue. */
    private fun segmentQueue(): List<JsonObject> {
        val dir = RuntimeEnvironment.getApplication().getDir("segment-disk-queue", Context.MODE_PRIVATE)
        val queueClass = Class.forName("com.segment.analytics.QueueFile")
        val visitorClass = Class.forName("com.segment.analytics.PayloadQueue\$ElementVisitor")
        val found = ArrayList<JsonObject>()
        dir.listFiles()?.forEach { file: File ->
            val queue = queueClass.getConstructor(File::class.java).newInstance(file)
            val visitor = Proxy.newProxyInstance(visitorClass.classLoader, arrayOf(visitorClass)) { _, method, args ->
                if (method.name != "read") null else {
                    val bytes = ByteArray(args[1] as Int).also { (args[0] as InputStream).read(it) }
                    found.add(JsonParser.parseString(String(bytes)).asJsonObject); true
                }
            }
            queueClass.getMethod("forEach", visitorClass).invoke(queue, visitor)
            queueClass.getMethod("close").invoke(queue)
        }
        return found
    }

    private fun queued(event: String) = segmentQueue().firstOrNull { it.get("event")?.asString == event }

    @Test
    fun eventsReachTheSegmentClientWithTheirProperties() {
        TestSupport.backend()
        val activity = SignedIn.atMap()
        assertTrue(TestSupport.idleUntil { queued("appStart") != null })
        assertTrue(queued("appStart")!!.getAsJsonObject("properties").get("deviceId").asString.isNotEmpty())
        SignedIn.allowLocation(activity)
        assertTrue(TestSupport.idleUntil { queued("permissionGiven") != null })
        assertEquals("location", queued("permissionGiven")!!.getAsJsonObject("properties").get("permissionType").asString)
        SignedIn.controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Segment's own lifecycle tracking sends an event of the same name: the app's makes the second.
        assertTrue(TestSupport.idleUntil { segmentQueue().count { it.get("event")?.asString == "Application Backgrounded" } == 2 })
    }
}
