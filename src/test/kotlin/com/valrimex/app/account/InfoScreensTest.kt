/*
 * Exercises screens that start from SignedIn.atMap: the terms and privacy tabs, the tutorial
 * opened from a vehicle card, and the analytics events the Segment client queues during a rent and
 * when the app goes to the background. Each test calls TestSupport.backend first to reset state.
 * Results are read from views, from Robolectric's WebView shadow, and from Segment's disk queue
 * through TestSupport.segmentQueue.
 */
package com.valrimex.app.account

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valrimex.app.R
import com.valrimex.app.TestSupport
import com.valrimex.app.app.App
import com.valrimex.app.fragments.map.MapFragment
import com.valrimex.app.fragments.termsandprivacy.TermsAndPrivacyFragment
import com.valrimex.app.fragments.tutorial.TutorialFragment
import com.valrimex.app.fragments.vehiclecard.VehicleCardFragment
import com.valrimex.app.webview.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InfoScreensTest {

    /**
     * Expected texts are resolved through App's resources, which the screens' own texts also come
     * from.
     */
    private fun text(id: Int) = App.res!!.getString(id)

    @Test
    fun termsAndPrivacyShowEachTabsLinkInAWebView() {
        TestSupport.backend()
        val activity = SignedIn.atMap()
        // Opens entry 2 of the settings list. The next line waits for TermsAndPrivacyFragment.
        SignedIn.chooseSetting(activity, SignedIn.openProfile(activity), 2)
        val terms = SignedIn.await(activity, TermsAndPrivacyFragment::class.java)
        val tabs = terms.requireView().findViewById<TabLayout>(R.id.termsAndPrivacyTabLayout)
        val pager = terms.requireView().findViewById<ViewPager>(R.id.termsAndPrivacyPager)
        // Each pair is a tab's title resource and the URL its page must load, listed in tab order.
        listOf(R.string.terms_and_conditons to "https://terms-host.example/terms/at_terms.html",
            R.string.privacy_and_policy to "https://terms-host.example/terms/privacy.html").forEachIndexed { i, (title, link) ->
            tabs.getTabAt(i)!!.view.performClick()
            // A tab click moves the pager. Waiting for currentItem keeps the page lookup below
            // from reading the previous tab.
            assertTrue(TestSupport.idleUntil { pager.currentItem == i })
            assertEquals(text(title), (tabs.getTabAt(i)!!.customView as TextView).text.toString())
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
            // page for tab i is found by that tag in the child manager.
            val page = terms.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$i") as WebViewFragment
            // The WebView shadow records the URL that WebViewFragment passed to loadUrl; no page
            // is actually fetched.
            assertEquals(link, shadowOf(page.requireView() as WebView).lastLoadedUrl)
        }
    }

    @Test
    fun tutorialPagesForwardToDoneAndCloses() {
        TestSupport.backend()
        val activity = SignedIn.atMap()
        SignedIn.allowLocation(activity)
        // The tutorial runs twice: once stepped through with next, and once closed straight away.
        // The vehicle card is reused if it is still shown after the first run.
        listOf(R.id.nextButton, R.id.closeButton).forEach { finish ->
            val card = SignedIn.find(activity.supportFragmentManager, VehicleCardFragment::class.java) ?: SignedIn.openVehicleCard(activity)
            val link = card.requireView().findViewById<TextSwitcher>(R.id.linkText)
            // The test waits until the switcher's current view shows the how-to-use text and only
            // then taps it.
            assertTrue(TestSupport.idleUntil { (link.currentView as TextView).text.toString() == text(R.string.how_to_use_link) })
            link.performClick()
            val tutorial = SignedIn.await(activity, TutorialFragment::class.java).requireView()
            val pager = tutorial.findViewById<ViewPager>(R.id.tutorialPager)
            val next = tutorial.findViewById<Button>(R.id.nextButton)
            assertEquals(text(R.string.tutorial_title_1), tutorial.findViewById<TextView>(R.id.title).text.toString())
            // Three taps on next move the pager from 0 to 1, 2 and 3, and each step is awaited.
            if (finish == R.id.nextButton) for (page in 1..3) {
                next.performClick()
                assertTrue(TestSupport.idleUntil { pager.currentItem == page })
            }
            // After index 3 the next button reads the done text, with case ignored. When the
            // tutorial is closed at once, it still reads next.
            assertTrue(TestSupport.idleUntil { next.text.toString().equals(text(if (finish == R.id.nextButton) R.string.done else R.string.next), true) })
            tutorial.findViewById<Button>(finish).performClick()
            SignedIn.await(activity, MapFragment::class.java)
            // Either way out returns to the map and leaves no TutorialFragment.
            assertNull(SignedIn.find(activity.supportFragmentManager, TutorialFragment::class.java))
        }
    }

    private fun queued(event: String) = TestSupport.segmentQueue().filter { it.get("event")?.asString == event }

    /**
     * single() fails unless exactly one queued event has that name, so each event checked here
     * must occur once.
     */
    private fun property(event: String, name: String) = queued(event).single().getAsJsonObject("properties").get(name).asString

    @Test
    fun eventsReachTheSegmentClientWithTheirProperties() {
        TestSupport.backend()
        val activity = SignedIn.atMap()
        assertTrue(TestSupport.idleUntil { queued("appStart").isNotEmpty() })
        assertTrue(property("appStart", "deviceId").isNotEmpty())

        // A rent: the swipe bar of a vehicle's card, dragged from its thumb to the end.
        SignedIn.allowLocation(activity)
        val bar = SignedIn.openVehicleCard(activity).requireView().findViewById<SeekBar>(R.id.seekBar)
        TestSupport.idleUntil { bar.width > 0 }
        // The drag starts at the thumb's center, moves in ten steps of a tenth of the width each,
        // and lifts one full width past the start. For example, with width 1000 and start 40, the
        // moves go to 140, 240, …, 1040 and UP comes at 1040.
        val start = bar.thumb.bounds.exactCenterX()
        // Every event has down time 0, the current uptime as its event time, and y at half the
        // bar's height.
        fun touch(action: Int, x: Float) = bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, start)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, start + it * bar.width / 10f) }
        touch(MotionEvent.ACTION_UP, start + bar.width)
        // One second of looper time lets the work that follows the release run before the queue is
        // polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(TestSupport.idleUntil { queued("rentStart").isNotEmpty() })
        // rentId has to parse as a positive integer.
        assertTrue(property("rentStart", "rentId").toInt() > 0)
        assertTrue(property("vehicleRideStartButton", "vehicleId").isNotEmpty())

        // Pause and stop without destroy put the app in the background through the process
        // lifecycle, which TestSupport.backend reset at the start.
        SignedIn.controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Segment's own lifecycle tracking sends an event of that name too: the app's makes the second.
        assertTrue(TestSupport.idleUntil { queued("Application Backgrounded").size == 2 })
    }
}
