/*
 * Runs phone sign-in end to end through the real screens against BackendStandIn. The steps are the
 * terms sheet, the prefix picker, the number, and code entry with one wrong code and a resend,
 * ending at payment details. The test then checks what was stored, what BackendStandIn recorded,
 * and what the Segment client queued. The second test stores a user whose access token
 * BackendStandIn has expired, so the start has to refresh and retry. It then expires the refresh
 * token as well and checks that the app drops the user. A restart in both tests means destroying
 * one controller and launching a new one.
 */
package com.valrimex.app

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.valrimex.app.fragments.codeentry.verifyphone.VerifyPhoneCodeEntryFragment
import com.valrimex.app.fragments.paymentdetails.PaymentDetailsFragment
import com.valrimex.app.fragments.phoneentry.verifyphone.VerifyPhoneFragment
import com.valrimex.app.fragments.termsofuse.TermsOfUseFragment
import com.valrimex.app.model.user.User
import com.valrimex.app.pickers.prefixpicker.CountryPrefixPicker
import com.valrimex.app.utils.prefs.UserPreferencesManager
import com.valrimex.app.views.ClearableEditText
import com.valrimex.app.views.CodeEntryEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/** Phone sign-in and session refresh, from the app's own start. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SignInTest {

    /** Lets time pass on the main looper (animations) until [done] holds. */
    private fun passTimeUntil(done: () -> Boolean): Boolean {
        // TestSupport.idleUntil runs only tasks that are already due. Here, each round moves the
        // main looper's clock forward 100 ms, so delayed posts and animation frames run too. 100
        // rounds allow at most 10 s of looper time. The short real sleep gives other threads time
        // to post their results.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun newPhoneGoesThroughTermsAndCodeToPaymentDetails() {
        TestSupport.backend()
        val controller = TestSupport.launch()
        val activity = controller.get()
        val entry = TestSupport.awaitFragment<VerifyPhoneFragment>(activity)
        val screen = entry.requireView()

        // Terms sheet: both required terms accepted through "agree all".
        screen.findViewById<View>(R.id.turnOnTermsOfUse).performClick()
        // The terms sheet is a child of the entry fragment, so it is looked up in
        // childFragmentManager, not in the activity's manager.
        TestSupport.idleUntil { entry.childFragmentManager.fragments.any { it is TermsOfUseFragment } }
        val sheet = entry.childFragmentManager.fragments.filterIsInstance<TermsOfUseFragment>().first().requireDialog()
        // The test waits until the "agree all" switch is visible before clicking it. The agree
        // button enables only after that, which is why there is a second wait.
        assertTrue(TestSupport.idleUntil { sheet.findViewById<View>(R.id.agreeAllTermsSwitch).visibility == View.VISIBLE })
        sheet.findViewById<SwitchCompat>(R.id.agreeAllTermsSwitch).performClick()
        val agree = sheet.findViewById<Button>(R.id.button)
        assertTrue(TestSupport.idleUntil { agree.isEnabled })
        agree.performClick()
        val verify = screen.findViewById<Button>(R.id.verifyButton)
        // The verify button appears through a timed change. Only advancing the looper clock, as
        // passTimeUntil does, lets it finish.
        assertTrue(passTimeUntil { verify.visibility == View.VISIBLE })

        // Prefix picker: the first country's prefix.
        screen.findViewById<View>(R.id.countryPhonePrefixVerify).performClick()
        // The picker dialog is held by the activity's fragment manager, not by the entry
        // fragment's children.
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<CountryPrefixPicker>().first().dialog as AlertDialog
        val rows = picker.findViewById<RecyclerView>(R.id.phonePrefixesRecyclerView)!!
        // The list's view holders exist only after layout, so row 0 can be null until the looper
        // has run.
        assertTrue(TestSupport.idleUntil { rows.findViewHolderForAdapterPosition(0) != null })
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        // The row's prefix is read before the click. The test needs that text to build the full
        // phone number the backend saw.
        val prefix = row.findViewById<TextView>(R.id.countryPhonePrefixVerifyPhone).text.toString()
        row.performClick()
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The result of this wait is not asserted. The isEnabled wait below fails if the prefix
        // never arrived.
        TestSupport.idleUntil { screen.findViewById<TextView>(R.id.countryPhonePrefixVerify).text == prefix }

        screen.findViewById<ClearableEditText>(R.id.phoneNumberVerifyPhone).setText("6641234567")
        assertTrue(TestSupport.idleUntil { verify.isEnabled })
        verify.performClick()

        // Code entry: a wrong code shows the server's error and stays; resend sends a new code.
        val phone = prefix + "6641234567"
        val codeEntry = TestSupport.awaitFragment<VerifyPhoneCodeEntryFragment>(activity)
        val codeView = codeEntry.requireView()
        // BackendStandIn keeps the codes it sent for each number. The number is the picked prefix
        // followed by the typed digits.
        val firstCode = BackendStandIn.lastCode(phone)!!
        val pin = codeView.findViewById<CodeEntryEditText>(R.id.codeEntryEditText)
        // Chooses a six-digit code that surely differs from the one sent: "111111" if the real
        // code happens to be "000000", and "000000" otherwise.
        pin.setText(if (firstCode == "000000") "111111" else "000000")
        val status = codeView.findViewById<TextView>(R.id.validationStatusCodeEntry)
        // A wrong code must show the server's message in the status view, and code entry must stay
        // resumed.
        assertTrue(TestSupport.idleUntil { status.text.contains("Invalid or expired verification code") })
        assertTrue(codeEntry.isResumed)

        codeView.findViewById<View>(R.id.resendCodeButton).performClick()
        // The resend is a second SMS at BackendStandIn. Waiting for two sent messages makes sure
        // lastCode below returns the new code, not the first one.
        assertTrue(TestSupport.idleUntil { BackendStandIn.sentSms.size == 2 })
        pin.setText("")
        pin.setText(BackendStandIn.lastCode(phone))

        // Reaching payment details means the code was accepted and the user was stored.
        TestSupport.awaitFragment<PaymentDetailsFragment>(activity)
        val user = UserPreferencesManager.getUser()!!
        assertEquals(phone, user.phoneMobile)
        val accepted = BackendStandIn.user(user.id!!)!!.acceptedTerms
        // The accepted terms can reach BackendStandIn after the screen has changed, so the test
        // waits for at least the two required terms.
        assertTrue(TestSupport.idleUntil { accepted.size >= 2 })
        // The sign-up events reach the Segment client.
        val events = TestSupport.segmentQueue().map { it.get("event")?.asString }
        assertTrue(events.containsAll(listOf("phoneVerified", "resendCode", "accountCreated")))

        // After a restart the stored user is routed past phone entry.
        controller.pause().stop().destroy()
        val again = TestSupport.launch()
        TestSupport.awaitFragment<PaymentDetailsFragment>(again.get())
        again.pause().stop().destroy()
    }

    @Test
    fun refreshOn401RetriesAndRefusedRefreshLogsOut() {
        TestSupport.backend()
        val start = TestSupport.launch()
        TestSupport.awaitFragment<VerifyPhoneFragment>(start.get())
        // The registered user has already accepted the terms, which lets the start route it
        // straight to payment details.
        val session = BackendStandIn.registerUser("+436641234567", termsAccepted = true)
        // Stored without uuid: the start loads the user (GET /users/{id}) with the stored token.
        UserPreferencesManager.saveUser(User(id = session.userId, accessToken = session.accessToken, refreshToken = session.refreshToken))
        // The access token is expired after the user is saved, so the first request with the
        // stored token is refused and the app has to refresh.
        BackendStandIn.expireTokens(session.userId)
        start.pause().stop().destroy()

        val first = TestSupport.launch()
        TestSupport.awaitFragment<PaymentDetailsFragment>(first.get())
        // The uuid is stored only from the user load, so its arrival shows that the retried call
        // went through. The stored access token must then be a new one.
        assertTrue(TestSupport.idleUntil { UserPreferencesManager.getUserUUID() != null })
        val refreshed = UserPreferencesManager.getAccessToken()
        assertNotNull(refreshed)
        assertNotEquals(session.accessToken, refreshed)
        first.pause().stop().destroy()

        // Refused refresh: the user is removed and the app goes back to phone entry.
        BackendStandIn.expireTokens(session.userId)
        // This time the refresh tokens expire as well, so the refresh itself is refused.
        BackendStandIn.expireTokens(session.userId, refreshTokens = true)
        // Without a stored uuid, this start loads the user again, and that load hits the refused
        // refresh.
        UserPreferencesManager.removeUserUUID()
        val second = TestSupport.launch()
        TestSupport.awaitFragment<VerifyPhoneFragment>(second.get())
        // The token and the id are gone from storage, so no later start can use them.
        assertNull(UserPreferencesManager.getAccessToken())
        assertNull(UserPreferencesManager.getUserId())
        second.pause().stop().destroy()
    }
}
