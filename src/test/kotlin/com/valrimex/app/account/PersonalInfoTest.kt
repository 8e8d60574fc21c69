/*
 * Covers the two settings screens that edit a signed-in user's data: personal info with the
 * billing address, and the phone number with its code entry. Each test signs in a fresh number,
 * opens a screen from the settings menu and types into real views. It then checks both the stored
 * preferences and the backend's user record. The personal info test also restarts the activity to
 * see saved values read back, then edits part of them. The phone test walks the prefix picker, a
 * wrong code and the right code. The last test checks that bad input keeps the save buttons
 * disabled, then calls the validation service directly.
 */
package com.valrimex.app.account

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.valrimex.app.R
import com.valrimex.app.TestSupport
import com.valrimex.app.extensions.convertToCountryCode
import com.valrimex.app.fragments.billinginfo.BillingInfoFragment
import com.valrimex.app.fragments.codeentry.editphone.EditPhoneCodeEntryFragment
import com.valrimex.app.fragments.phoneentry.editphone.EditPhoneFragment
import com.valrimex.app.fragments.profile.ProfileFragment
import com.valrimex.app.fragments.settings.SettingsMenuItem
import com.valrimex.app.pickers.prefixpicker.CountryPrefixPicker
import com.valrimex.app.utils.prefs.UserPreferencesManager
import com.valrimex.app.utils.uivalidation.UIValidationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/** Personal info and edit phone, from the profile's settings. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PersonalInfoTest {

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.enabled(id: Int) = findViewById<View>(id).isEnabled

    /**
     * The order matters: it pairs each id with the typed value at the same position and with the
     * readback after restart. The country is kept apart because it comes from the picker, not from
     * typing.
     */
    private val fields = listOf(R.id.userFirstName, R.id.userSurname, R.id.userEmail, R.id.streetAddress,
        R.id.numberAddress, R.id.indexAddress, R.id.cityName)

    @Test
    fun personalInfoSavesAndShowsAgainAfterRestart() {
        TestSupport.backend()
        val (s, controller) = Accounts.signedIn("+436641110010", paymentRegistered = true)
        Accounts.openSetting(controller.get(), SettingsMenuItem.PERSONAL_INFO)
        val f = Accounts.await<BillingInfoFragment>(controller.get())
        val v = f.requireView()
        val typed = listOf("Anna", "Berger", "anna@example.com", "Ringstrasse", "12", "1010", "Wien")
        fields.zip(typed).forEach { (id, text) -> v.type(id, text) }
        // The country picker: a tapped row scrolls to the middle; OK takes the middle row.
        v.click(R.id.userCountryName)
        var picker: DialogFragment? = null
        // The picker fragment is looked up by tag on each poll and kept only once it is resumed,
        // so its dialog exists when it is read below.
        Accounts.until { picker = f.parentFragmentManager.findFragmentByTag("Country Picker") as DialogFragment?; picker?.isResumed == true }
        val dialog = picker!!.dialog as AlertDialog
        val list = dialog.findViewById<RecyclerView>(R.id.countryPickerRecyclerView)!!
        // At least five rows must be laid out before the one at index 4 can be tapped.
        Accounts.until { list.childCount > 4 }
        list.getChildAt(4).click(R.id.countryName)
        // Two seconds of main-looper time let the scroll that follows the tap finish, so the
        // tapped row sits in the middle when OK is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Save is clicked only after the chosen country name shows and the filled fields have
        // enabled the button.
        Accounts.until { v.text(R.id.userCountryName).isNotEmpty() && v.enabled(R.id.saveButton) }
        // The test does not fix which country sits at index 4, so its shown name is read back; the
        // backend check converts it to a code.
        val country = v.text(R.id.userCountryName)
        v.click(R.id.saveButton)
        // The fragment leaving the screen marks the end of the save.
        Accounts.until { !f.isAdded }
        // The last save stops the progress bar.
        assertEquals(View.GONE, v.findViewById<View>(R.id.progressBarBillingInfo).visibility)
        val user = BackendStandIn.user(s.userId)!!
        // The first three typed values are user fields. The remaining four plus the country code
        // are, in the listed order, the fields of the user's single address.
        assertEquals(typed.take(3), listOf(user.firstName, user.lastName, user.email))
        assertEquals(typed.drop(3) + country.convertToCountryCode(),
            listOf("addressLine1", "addressLine2", "zipCode", "city", "country").map { user.addresses.single().get(it)?.asString })

        val again = Accounts.restart(controller).get()
        Accounts.openSetting(again, SettingsMenuItem.PERSONAL_INFO)
        val shown = Accounts.await<BillingInfoFragment>(again).requireView()
        // Values load after the screen shows, so the wait is on the first name being filled.
        Accounts.until { shown.text(R.id.userFirstName).isNotEmpty() }
        // The readback covers all seven typed fields in order, followed by the country name.
        assertEquals(typed + country, (fields + R.id.userCountryName).map { shown.text(it) })
        assertEquals("Anna", UserPreferencesManager.getUserFirstName())

        // A changed first name and street stay changed when the surname and zip code are typed again as they were.
        shown.type(R.id.userFirstName, "Anne")
        shown.type(R.id.streetAddress, "Opernring")
        shown.type(R.id.userSurname, "Berger")
        shown.type(R.id.indexAddress, "1010")
        Accounts.until { shown.enabled(R.id.saveButton) }
        shown.click(R.id.saveButton)
        // This save is not followed by a wait for the fragment to leave, so the wait is on the
        // backend address instead.
        Accounts.until { BackendStandIn.user(s.userId)!!.addresses.single().get("addressLine1").asString == "Opernring" }
        assertEquals("Anne", BackendStandIn.user(s.userId)!!.firstName)
    }

    @Test
    fun newPhoneVerifiedWithTheSentCodeReplacesTheOldOne() {
        TestSupport.backend()
        val (s, controller) = Accounts.signedIn("+436641110011", paymentRegistered = true)
        val activity = controller.get()
        Accounts.openSetting(activity, SettingsMenuItem.PHONE_NUMBER)
        var edit = Accounts.await<EditPhoneFragment>(activity).requireView()
        // The stored number appears without its prefix, which the prefix field shows instead.
        assertEquals("6641110011", edit.text(R.id.phoneNumberEditPhone))

        // The prefix picker opens on the number's prefix, and OK keeps it. A row picked in one
        // picker is not checked in the next one, which again opens on the number's prefix.
        fun picker(screen: View): AlertDialog {
            screen.click(R.id.countryPhonePrefixEditPhone)
            var dialog: AlertDialog? = null
            // The newest resumed prefix picker is taken, so an older one still in the fragment
            // list is not used.
            Accounts.until { dialog = Accounts.shown(activity.supportFragmentManager).filterIsInstance<CountryPrefixPicker>()
                .lastOrNull { it.isResumed }?.dialog as AlertDialog?; dialog != null }
            return dialog!!
        }
        fun ok(dialog: AlertDialog) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // With a condition that never holds, the full 500 passes, so the chosen prefix reaches
            // the field before it is read.
            TestSupport.idleUntil(500) { false }
        }
        ok(picker(edit))
        assertEquals("+43", edit.text(R.id.countryPhonePrefixEditPhone))
        val first = picker(edit)
        val rows = first.findViewById<RecyclerView>(R.id.phonePrefixesRecyclerView)!!
        Accounts.until { rows.childCount > 2 }
        // The third row's prefix differs from the number's own, which the assertion after OK
        // relies on.
        rows.getChildAt(2).performClick()
        ok(first)
        assertNotEquals("+43", edit.text(R.id.countryPhonePrefixEditPhone))
        // Cancelling drops the changed prefix; the reopened screen must again start from the
        // stored number's prefix.
        edit.click(R.id.cancelButton)
        Accounts.await<ProfileFragment>(activity)
        Accounts.openSetting(activity, SettingsMenuItem.PHONE_NUMBER)
        edit = Accounts.await<EditPhoneFragment>(activity).requireView()
        ok(picker(edit))
        assertEquals("+43", edit.text(R.id.countryPhonePrefixEditPhone))
        edit.type(R.id.phoneNumberEditPhone, "6641110012")
        Accounts.until { edit.enabled(R.id.saveChangesButton) }
        edit.click(R.id.saveChangesButton)
        val codeEntry = Accounts.await<EditPhoneCodeEntryFragment>(activity).requireView()
        // The code the backend sent for the new number is fetched, so the test can type both a
        // wrong and the right one.
        val code = BackendStandIn.lastCode("+436641110012")!!

        // A wrong code: its error shows, the phone stays.
        codeEntry.type(R.id.codeEntryEditText, if (code == "000000") "111111" else "000000")
        val status = codeEntry.findViewById<TextView>(R.id.validationStatusCodeEntry)
        Accounts.until { status.visibility == View.VISIBLE }
        assertTrue(status.text.isNotBlank())
        // After the wrong code, both the stored preference and the backend still hold the old
        // number.
        assertEquals(listOf("+436641110011", "+436641110011"), listOf(UserPreferencesManager.getUserPhoneMobile(), BackendStandIn.user(s.userId)!!.phone))

        codeEntry.type(R.id.codeEntryEditText, code)
        Accounts.await<ProfileFragment>(activity)
        // The edit phone screen must also be gone from the shown fragments, not merely hidden
        // under the profile.
        Accounts.until { Accounts.shown(activity.supportFragmentManager).none { it is EditPhoneFragment } }
        assertEquals(listOf("+436641110012", "+436641110012"), listOf(UserPreferencesManager.getUserPhoneMobile(), BackendStandIn.user(s.userId)!!.phone))
    }

    @Test
    fun invalidEmailOrPhoneBlocksSaving() {
        TestSupport.backend()
        val activity = Accounts.signedIn("+436641110013", paymentRegistered = true).second.get()
        Accounts.openSetting(activity, SettingsMenuItem.PERSONAL_INFO)
        val billing = Accounts.await<BillingInfoFragment>(activity)
        val v = billing.requireView()
        v.type(R.id.userFirstName, "Anna")
        v.type(R.id.userEmail, "anna@example")
        // A fixed wait with a condition that never holds gives validation time to run before the
        // button is checked.
        TestSupport.idleUntil(1_000) { false }
        assertFalse(v.enabled(R.id.saveButton))
        // The email field's background is a GradientDrawable whose stroke turns coral when the
        // email fails.
        val frame = v.findViewById<View>(R.id.userEmail).background as GradientDrawable
        assertEquals(ContextCompat.getColor(activity, R.color.coral), shadowOf(frame).strokeColor)
        v.type(R.id.userEmail, "anna@example.com")
        Accounts.until { v.enabled(R.id.saveButton) }
        // The valid email is not saved; cancel closes the screen before the phone screen opens.
        v.click(R.id.cancelContactInfoChanges)
        Accounts.until { !billing.isAdded }

        Accounts.openSetting(activity, SettingsMenuItem.PHONE_NUMBER)
        val edit = Accounts.await<EditPhoneFragment>(activity).requireView()
        edit.type(R.id.phoneNumberEditPhone, "12345")
        TestSupport.idleUntil(1_000) { false }
        assertFalse(edit.enabled(R.id.saveChangesButton))
        assertEquals(activity.getString(R.string.validation_invalid_message), edit.text(R.id.statusViewEditPhone))

        // The rules under the two screens.
        assertTrue(UIValidationService.validateEmail("a.b+c@mail.example.at").isValid)
        // Two at signs fail the email rule.
        assertTrue(UIValidationService.validateEmail("a@b@c.at").isFailed)
        assertTrue(UIValidationService.validatePhonePrefix("+0").isFailed)
        assertTrue(UIValidationService.validatePhoneNumber("664 111 0").isFailed)
    }
}
