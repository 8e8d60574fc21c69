/*
 * Checks how the start routes by what is stored and how it keeps that data. A user with a token
 * but no payment provider lands on payment details, and the phone number and tokens never appear
 * in the raw preferences. A user written as plain preference entries is carried over by the
 * migration, even when it runs twice. A beta status of OFF at BackendStandIn makes the start show
 * BetaStatusFragment with the server's message. Each test calls TestSupport.backend first, and
 * each restart destroys one controller and launches another.
 */
package com.valrimex.app

import android.content.Context
import android.widget.TextView
import backend.BackendStandIn
import com.valrimex.app.fragments.betastatus.BetaStatusFragment
import com.valrimex.app.fragments.paymentdetails.PaymentDetailsFragment
import com.valrimex.app.fragments.phoneentry.verifyphone.VerifyPhoneFragment
import com.valrimex.app.global.GlobalSignals
import com.valrimex.app.model.user.User
import com.valrimex.app.utils.prefs.SharedPreferencesManager
import com.valrimex.app.utils.prefs.UserPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import java.lang.ref.WeakReference

/** Start and beta status, from the app's own start. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartTest {

    @Test
    fun startRoutesByStoredUserKeptEncrypted() {
        TestSupport.backend()
        // The first launch creates App with nothing stored, so it shows phone entry. The user is
        // saved only afterwards, the way sign-in saves it.
        val first = TestSupport.launch()
        TestSupport.awaitFragment<VerifyPhoneFragment>(first.get())

        val phone = "+436641234567"
        val session = BackendStandIn.registerUser(phone)
        UserPreferencesManager.saveUser(User(id = session.userId, phoneMobile = phone, paymentProviderRegistered = false,
            accessToken = session.accessToken, refreshToken = session.refreshToken))
        first.pause().stop().destroy()

        // A new launch reads the stored user: token without payment provider -> payment details.
        val second = TestSupport.launch()
        TestSupport.awaitFragment<PaymentDetailsFragment>(second.get())
        // The logged-in value is set some time after the start, so the test waits for it. The
        // assertion that follows fails the test if the wait timed out.
        TestSupport.idleUntil { GlobalSignals.instance.loggedIn.value?.accessToken == session.accessToken }
        assertEquals(session.accessToken, GlobalSignals.instance.loggedIn.value?.accessToken)
        assertEquals(phone, UserPreferencesManager.getUser()?.phoneMobile)
        // The start loads the stored user by id (GET /users/{id}) and stores what it gets.
        assertTrue(TestSupport.idleUntil { UserPreferencesManager.getUserUUID() != null })
        second.pause().stop().destroy()

        val context = RuntimeEnvironment.getApplication()
        // Reads the default preferences file directly. It must hold something, yet none of the
        // phone number or the two tokens may appear in it as plain text.
        val raw = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).all.values.joinToString()
        assertTrue(raw.isNotEmpty())
        listOf(phone, session.accessToken, session.refreshToken).forEach { assertFalse(it, raw.contains(it)) }
    }

    @Test
    fun plainStoredUserIsMigratedOnce() {
        TestSupport.backend()
        TestSupport.launch()
        val context = RuntimeEnvironment.getApplication()
        SharedPreferencesManager(WeakReference(context)).run {
            // Writes a user as separate plain entries, one per field name, through
            // SharedPreferencesManager.
            putInt("id", 7); putString("phoneMobile", "+436641234567"); putString("accessToken", "at-plain")
            putBoolean("paymentProviderRegistered", true)
        }
        // Running the migration twice checks that the second run keeps the migrated user intact.
        repeat(2) { UserPreferencesManager.migrateToEncryptedDataIfNeeded() }
        val user = UserPreferencesManager.getUser()!!
        assertEquals(listOf(7, "+436641234567", "at-plain", true), listOf(user.id, user.phoneMobile, user.accessToken, user.paymentProviderRegistered))
        val raw = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).all.values.joinToString()
        // After the migration, the plain phone number and token no longer appear in the default
        // preferences.
        assertFalse(raw.contains("+436641234567") || raw.contains("at-plain"))
    }

    @Test
    fun betaStatusOffShowsServerMessage() {
        TestSupport.backend()
        val on = TestSupport.launch()
        // The predicate is never true, so this runs the looper for 2 s. The start's work can
        // settle before the test checks that phone entry is still resumed and no beta screen
        // appeared.
        TestSupport.idleUntil(2_000) { false }
        assertTrue(TestSupport.awaitFragment<VerifyPhoneFragment>(on.get()).isResumed)
        assertTrue(on.get().supportFragmentManager.fragments.none { it is BetaStatusFragment })
        on.pause().stop().destroy()

        // Once the status is OFF with a message at BackendStandIn, a new launch must show
        // BetaStatusFragment carrying exactly that text.
        BackendStandIn.setBetaStatus("OFF", "Closed for maintenance until Monday")
        val off = TestSupport.launch()
        val beta = TestSupport.awaitFragment<BetaStatusFragment>(off.get())
        assertEquals("Closed for maintenance until Monday", beta.requireView().findViewById<TextView>(R.id.message).text.toString())
    }
}
