/*
 * Tests the profile screen of a signed-in user: its statistics, its paged ride history, its
 * settings rows and logout, plus smaller units behind it. The long test scrolls the history until
 * all pages are in the view model. It then taps each settings row in turn and returns with back,
 * answers the support prompt with a dial intent, and finally logs out. The other tests check the
 * country fallback to the locale, the paging arithmetic of RentsList and how the statistics cell
 * joins values with their units.
 */
package com.valrimex.app.account

import android.content.Intent
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.app.R
import com.valrimex.app.TestSupport
import com.valrimex.app.alertprompt.AlertPrompt
import com.valrimex.app.fragments.billinginfo.BillingInfoFragment
import com.valrimex.app.fragments.phoneentry.editphone.EditPhoneFragment
import com.valrimex.app.fragments.phoneentry.verifyphone.VerifyPhoneFragment
import com.valrimex.app.fragments.profile.ProfileFragment
import com.valrimex.app.fragments.profile.ProfileViewModel
import com.valrimex.app.fragments.profile.profileCellViewModels.ProfileCellType
import com.valrimex.app.fragments.profile.profileCellViewModels.RentStatisticsCellModel
import com.valrimex.app.fragments.profile.profileViewHolders.RentStatisticsViewHolder
import com.valrimex.app.model.user.Statistic
import com.valrimex.app.fragments.termsandprivacy.TermsAndPrivacyFragment
import com.valrimex.app.model.rent.Rent
import com.valrimex.app.model.rent.RentsList
import com.valrimex.app.sharedviewmodels.ProfileSharedViewModel
import com.valrimex.app.utils.location.FLACountryManager
import com.valrimex.app.utils.location.SupportedCountry
import java.util.Locale
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ProfileTest {

    @Test
    fun profileShowsUserAndPagesHistorySettingsOpenTheirScreensLogoutReturnsToPhoneEntry() {
        TestSupport.backend()
        val activity = SignedIn.atMap(firstName = "Anna", finishedRents = 40)
        var profile = SignedIn.openProfile(activity)
        val model = ViewModelProvider(profile).get(ProfileViewModel::class.java)
        // The profile is ready once the first page of rents is loaded and the free-minutes cell is
        // built.
        assertTrue(TestSupport.idleUntil { model.rents != null && model.cellViewModels.any { it.type == ProfileCellType.FREE_MINUTES } })
        assertEquals("Anna", ViewModelProvider(activity).get(ProfileSharedViewModel::class.java).userInfo.value?.firstName)
        // With 40 finished rides only the first page of 15 is loaded at first, with one history
        // cell per rent.
        assertEquals(15, model.rents!!.elements.size)
        assertEquals(15, model.cellViewModels.count { it.type == ProfileCellType.HISTORY_ITEM })
        val list = profile.requireView().findViewById<RecyclerView>(R.id.profileSummaryRV)
        TestSupport.idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        val statistics = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Rides", statistics.findViewById<TextView>(R.id.unitOne).text.toString())
        assertEquals("40", statistics.findViewById<TextView>(R.id.unitOneValue).text.toString())

        // Scrolling loads page after page until the last.
        repeat(6) {
            val loaded = model.rents!!.elements.size
            list.scrollBy(0, 100_000)
            TestSupport.idleUntil(3_000) { model.rents!!.elements.size > loaded }
        }
        assertEquals(40, model.rents!!.elements.size)
        assertEquals(40, model.cellViewModels.count { it.type == ProfileCellType.HISTORY_ITEM })
        // The adapter shows exactly the cells the view model holds.
        assertEquals(model.cellViewModels.size, list.adapter!!.itemCount)

        // Each settings entry opens its screen; back returns to the profile.
        listOf(0 to BillingInfoFragment::class.java, 1 to EditPhoneFragment::class.java, 2 to TermsAndPrivacyFragment::class.java)
            .forEach { (row, screen) ->
                SignedIn.chooseSetting(activity, profile, row)
                SignedIn.await(activity, screen)
                activity.onBackPressed()
                // The profile is taken anew after each back, so the next row is chosen on the
                // fragment now shown.
                profile = SignedIn.await(activity, ProfileFragment::class.java)
            }
        SignedIn.chooseSetting(activity, profile, 3)
        val support = SignedIn.await(activity, AlertPrompt::class.java)
        (support.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dial intent is looked for on the application first and then on the activity.
        val dial = shadowOf(activity.application).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertTrue(dial.data.toString().startsWith("tel:"))

        // Logout: the stored user is removed and the app routes to phone entry, also on a new start.
        SignedIn.chooseSetting(activity, profile, 4)
        SignedIn.await(activity, VerifyPhoneFragment::class.java)
        // A new launch with no stored user also opens phone entry.
        TestSupport.awaitFragment<VerifyPhoneFragment>(TestSupport.launch().get())
    }

    /** Without a mobile network the support country comes from the device's locale. */
    @Test
    fun supportCountryFallsBackToTheLocale() {
        TestSupport.backend()
        val app = TestSupport.launch().get().application
        // An empty network country gives no country from the mobile network, which leaves the
        // locale as the source.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("")
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("de", "AT"))
        // The default locale is JVM-wide, so it is restored in finally even when the assertion
        // fails, keeping later tests unaffected.
        try {
            assertEquals(SupportedCountry.AUSTRIA, FLACountryManager.getCurrentCountry(app, isLocationEnabled = false))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun pagingFollowsTotalAndStopsOnAnEmptyPage() {
        fun page(n: Int) = ArrayList((1..n).map { Rent() })
        // A first page of 15 out of 40 in total.
        val rents = RentsList(page(15), 40)
        assertTrue(rents.hasMoreResults()); assertEquals(1, rents.nextPage()); assertEquals(15, rents.limit)
        rents.appendLastFetchElements(page(15))
        // With 30 of 40 loaded, the next page is 2.
        assertEquals(2, rents.nextPage())
        rents.appendLastFetchElements(page(10))
        // At 40 of 40 nothing is left, and nextPage reports 0.
        assertFalse(rents.hasMoreResults()); assertEquals(0, rents.nextPage())
        // Fewer than a page in all: nothing more to load.
        assertFalse(RentsList(page(10), 10).hasMoreResults())
        // A full first page that equals the total also ends paging.
        assertFalse(RentsList(page(15), 15).hasMoreResults())
        // A total larger than what the server delivers: an empty page shrinks it and paging ends.
        val wrong = RentsList(page(15), 50)
        wrong.appendLastFetchElements(page(0))
        // The empty page sets the total down to the 15 actually held.
        assertEquals(15, wrong.totalSize)
        assertFalse(wrong.hasMoreResults())
    }

    @Test
    fun statisticsMergeValueAndMeasurementInTheirOrder() {
        TestSupport.backend()
        val activity = TestSupport.launch().get()
        val view = LayoutInflater.from(activity).inflate(R.layout.rent_statistics_item, null)
        // Four statistics go in, but the layout has three slots, so the fourth is not shown.
        RentStatisticsViewHolder(view).setData(RentStatisticsCellModel(listOf(
            Statistic("Rides", "12", ""), Statistic("Time", null, "min"), Statistic(null, "3.50", "EUR"), Statistic("More", "1", "x"))))
        // A blank unit adds nothing after the value, a null value or name shows as ?, and a value
        // and its unit are joined with one space.
        assertEquals(listOf("12", "? min", "3.50 EUR", "Rides", "Time", "?"),
            listOf(R.id.unitOneValue, R.id.unitTwoValue, R.id.unitThreeValue, R.id.unitOne, R.id.unitTwo, R.id.unitThree)
                .map { view.findViewById<TextView>(it).text.toString() })
    }
}
