package com.valrimex.app.map

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextSwitcher
import android.widget.TextView
import backend.BackendStandIn
import com.google.android.gms.maps.GoogleMap
import com.valrimex.app.R
import com.valrimex.app.TestSupport.idleUntil
import com.valrimex.app.fragments.map.BatteryLevel
import com.valrimex.app.fragments.map.MapVehicle
import com.valrimex.app.fragments.map.RentState
import com.valrimex.app.fragments.termsofuse.TermsOfUseFragment
import com.valrimex.app.fragments.vehiclecard.VehicleCardFragment
import com.valrimex.app.mainactivity.MainActivity
import com.valrimex.app.model.areas.Area
import com.valrimex.app.model.rent.Rent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RentTest {

    @After
    fun finish() = MapSession.finish()

    /** The card's battery and price; a swipe starts the rent (parking shown, QR hidden); a restart shows it; a swipe ends it. */
    @Test
    fun rentStartsIsRestoredAndEnds() {
        val user = MapSession.signIn().userId
        val first = MapSession.launch()
        val card = MapSession.tapVehicle(first, "101234")
        assertEquals("92%", card.requireView().findViewById<TextView>(R.id.batteryLevelText).text.toString())
        assertEquals("1EUR + 0.25EUR/1min", (card.requireView().findViewById<ViewGroup>(R.id.priceAndTime).getChildAt(0) as TextView).text)

        MapSession.swipe(card)
        // startRent sets the device's rentedBy to the renting user's id, so this confirms the
        // start on the backend side.
        assertTrue(idleUntil { BackendStandIn.device("101234")!!.rentedBy == user })
        // While a rent runs, neither QR button may be visible.
        assertTrue(idleUntil { qr(first, R.id.qrCodeLargeButton) != View.VISIBLE && qr(first, R.id.qrCodeNormalButton) != View.VISIBLE })
        assertTrue(parking(MapSession.map(first)).isVisible)
        MapSession.finish()   // the app closes

        val again = MapSession.launch()
        // There is no tap here: card() waits until the restored card shows this vehicle.
        val restored = MapSession.card(again, "101234")
        assertTrue(idleUntil { swipeTitle(restored) == "Swipe to end ride" })
        // The report link writes an email with the device's details.
        restored.requireView().findViewById<View>(R.id.linkText).performClick()
        // The started intent may be recorded on the application's shadow or on the activity's
        // shadow, so both are checked.
        val email = shadowOf(again.application).nextStartedActivity ?: shadowOf(again).nextStartedActivity
        // The started intent wraps the email intent in EXTRA_INTENT, as a chooser does.
        assertEquals(Intent.ACTION_SENDTO, (email.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        MapSession.swipe(restored)
        assertTrue(idleUntil { BackendStandIn.device("101234")!!.rentedBy == null })
        assertTrue(idleUntil { qr(again, R.id.qrCodeNormalButton) == View.VISIBLE && !parking(MapSession.map(again)).isVisible })
    }

    /** Refused starts: 451 (terms) opens the terms sheet; 412 (no payment) shows the error and the card is back to not rented. */
    @Test
    fun refusedStart() {
        // Without accepted terms, startRent answers 451. It checks the terms before the payment,
        // so this user never reaches 412.
        MapSession.signIn(termsAccepted = false)
        val activity = MapSession.launch()
        MapSession.swipe(MapSession.tapVehicle(activity, "101234"))
        assertTrue(idleUntil { MapSession.mapFragment(activity).childFragmentManager.findFragmentByTag("TermsOfUseFragment") is TermsOfUseFragment })

        MapSession.storeUser("+4915187654321", paymentOnServer = false)
        val other = MapSession.launch()
        val card = MapSession.tapVehicle(other, "101234")
        MapSession.swipe(card)
        assertTrue(idleUntil { MapSession.mapFragment(other).childFragmentManager.findFragmentByTag("API Error") != null })
        assertTrue(idleUntil { swipeTitle(card) == "Swipe to start ride" })
        assertEquals(null, BackendStandIn.device("101234")!!.rentedBy)
    }

    /** Battery buckets (below 30 low, below 85 medium) and the state a running or ended rent gives a vehicle. */
    @Test
    fun vehicleRules() {
        // The values sit on both sides of each threshold: 29 is low, 30 medium, 84 medium and 85
        // full.
        assertEquals(listOf(BatteryLevel.LOW, BatteryLevel.MEDIUM, BatteryLevel.MEDIUM, BatteryLevel.FULL),
            listOf(29, 30, 84, 85).map { MapVehicle(energyLevel = it).batteryLevel })
        val vehicle = MapVehicle(qrCode = "101234")
        // The same vehicle gets each rent in turn, so rentState follows the rent's running flag,
        // not merely whether a rent is set.
        assertEquals(listOf(RentState.RENTED, RentState.NOT_RENTED),
            listOf(true, false).map { vehicle.rent = Rent(id = 1, running = it); vehicle.rentState })
    }

    private fun qr(activity: MainActivity, id: Int) = MapSession.mapFragment(activity).requireView().findViewById<View>(id).visibility

    /**
     * The parking area is the polygon whose Area id is 2.
     */
    private fun parking(map: GoogleMap) = map.polygons.first { (it.tag as Area).id == 2 }

    private fun swipeTitle(card: VehicleCardFragment) =
        (card.requireView().findViewById<TextSwitcher>(R.id.swipeTitle).currentView as TextView).text.toString()
}
