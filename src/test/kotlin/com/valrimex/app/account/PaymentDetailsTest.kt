/*
 * Drives the payment details screen for a signed-in user whose payment provider is not yet
 * registered, entering cards through the real views and the expiry picker dialog. One test submits
 * a good card. It checks that the map opens and that both the stored preference and the backend's
 * user record turn registered, which still holds after a restart. The other test first feeds cards
 * the screen itself rejects, then one the payment provider refuses, and checks that nothing gets
 * registered. It ends by calling the validation service directly.
 */
package com.valrimex.app.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import backend.BackendStandIn
import com.valrimex.app.R
import com.valrimex.app.TestSupport
import com.valrimex.app.fragments.map.MapFragment
import com.valrimex.app.fragments.paymentdetails.PaymentDetailsFragment
import com.valrimex.app.mainactivity.MainActivity
import com.valrimex.app.utils.prefs.UserPreferencesManager
import com.valrimex.app.utils.uivalidation.UIValidationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.util.Calendar

/** The card screen of a stored user without a payment provider. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PaymentDetailsTest {

    /**
     * The expiry year is always the year after the current one, so the entered 03 expiry lies in
     * the future whenever the test runs; only its last two digits reach the screen.
     */
    private val nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1

    /** Types the card as a user does; the expiry (03/next year) through the ExpiryDatePicker dialog. */
    private fun enterCard(activity: MainActivity, v: View, number: String, cvc: String) {
        v.findViewById<EditText>(R.id.cardNumber).setText(number)
        v.findViewById<View>(R.id.expiryDateTextView).performClick()
        val fm = activity.supportFragmentManager
        // The dialog is looked up only once its fragment is resumed, because its AlertDialog and
        // pickers are read right after and must already exist.
        Accounts.until { fm.findFragmentByTag("ExpiryDatePicker")?.isResumed == true }
        val dialog = (fm.findFragmentByTag("ExpiryDatePicker") as DialogFragment).dialog as AlertDialog
        dialog.findViewById<NumberPicker>(R.id.monthPicker).value = 3
        dialog.findViewById<NumberPicker>(R.id.yearPicker).value = nextYear
        // Pressing the positive button takes the picked month and year back to the screen, where
        // the valid-card test reads them as 03/yy.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        v.findViewById<EditText>(R.id.cvcNumber).setText(cvc)
        // The condition never holds, so the wait cannot end early; it gives the screen time to
        // validate all three fields before they are checked.
        TestSupport.idleUntil(500) { false }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun validCardReachesTheMapAndRegistersTheUser() {
        TestSupport.backend()
        val (s, controller) = Accounts.signedIn("+436641110001", paymentRegistered = false)
        val v = TestSupport.awaitFragment<PaymentDetailsFragment>(controller.get()).requireView()
        enterCard(controller.get(), v, "4242424242424242", "123")
        // The month shows padded to two digits and the year as its last two digits only.
        assertEquals("03/${nextYear % 100}", v.text(R.id.expiryDateTextView))
        assertTrue(v.findViewById<View>(R.id.submitButton).isEnabled)
        v.findViewById<View>(R.id.submitButton).performClick()
        TestSupport.awaitFragment<MapFragment>(controller.get())
        assertEquals(true, UserPreferencesManager.getUserPaymentProviderRegistered())
        assertTrue(BackendStandIn.user(s.userId)!!.paymentProviderRegistered)
        // A fresh start of the activity goes straight to the map, so the registered state survives
        // in storage.
        TestSupport.awaitFragment<MapFragment>(Accounts.restart(controller).get())
    }

    @Test
    fun invalidCardsKeepSubmitDisabledAndARefusedCardShowsItsError() {
        TestSupport.backend()
        val (s, controller) = Accounts.signedIn("+436641110002", paymentRegistered = false)
        val activity = controller.get()
        val v = TestSupport.awaitFragment<PaymentDetailsFragment>(activity).requireView()
        val submit = v.findViewById<View>(R.id.submitButton)
        // Luhn fails; CVC too short; CVC of four digits (the app takes exactly three).
        for ((number, cvc) in listOf("4242424242424241" to "123", "4242424242424242" to "12", "4242424242424242" to "1234")) {
            enterCard(activity, v, number, cvc)
            // Every rejected pair must leave submit disabled; the pair in the message tells which
            // one failed.
            assertFalse("$number/$cvc", submit.isEnabled)
            assertEquals(View.VISIBLE, v.findViewById<View>(R.id.paymentDetailsStatusView).visibility)
            assertEquals(activity.getString(R.string.validation_invalid_message), v.text(R.id.paymentDetailsStatusView))
        }
        // Passes the app's checks, but American Express needs a four-digit CVC: Stripe refuses it.
        enterCard(activity, v, "378282246310005", "123")
        assertTrue(submit.isEnabled)
        submit.performClick()
        // While the card passes the local checks, the status reads the ok message; the wait ends
        // when the refusal text replaces it.
        Accounts.until { v.text(R.id.paymentDetailsStatusView) != activity.getString(R.string.validation_ok_message) }
        assertEquals("Your card's security code is invalid.", v.text(R.id.paymentDetailsStatusView))
        // A refused card leaves both the backend record and the stored preference unregistered.
        assertFalse(BackendStandIn.user(s.userId)!!.paymentProviderRegistered)
        assertEquals(false, UserPreferencesManager.getUserPaymentProviderRegistered())

        // The rules under the screen: blank is Empty (no state shown), expiry is M(M)/yy, CVC digits only.
        assertTrue(UIValidationService.validateCardNumber("").isEmpty)
        assertTrue(UIValidationService.validateExpiryDate("3/27").isValid)
        assertTrue(UIValidationService.validateExpiryDate("0327").isFailed)
        assertTrue(UIValidationService.validateCVC("12a").isFailed)
    }
}
