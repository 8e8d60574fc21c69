/*
 * Checks the sign-in rules that sit below the screens: the phone number and prefix checks of
 * UIValidationService, how a bad number shows on the verify screen, and how
 * AuthenticationRepository.handleResponse turns failed Retrofit responses into APIError values.
 * Both tests call TestSupport.backend first, so each starts from reset process state. They then
 * launch MainActivity, which creates App, so the app's resources and the repository can be used.
 * The error test calls handleResponse directly with responses it builds itself; it makes no
 * network call.
 */
package com.valrimex.app

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.valrimex.app.app.App
import com.valrimex.app.data.AuthenticationRepository
import com.valrimex.app.fragments.phoneentry.verifyphone.VerifyPhoneFragment
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.error.APIStatusCode
import com.valrimex.app.utils.uivalidation.UIValidationService
import com.valrimex.app.utils.uivalidation.ValidationResult
import com.valrimex.app.views.ClearableEditText
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import retrofit2.Response

/** The rules the sign-in screens rest on: phone number validation and the mapping of API errors. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SignInRulesTest {

    /**
     * The number table sets the accepted length at 6 to 15 digits. "12345" (5) fails, while
     * "123456" (6) and a 15-digit string pass, and the 16-digit one fails. A plus sign or a space
     * also fails, so the field takes digits only.
     */
    @Test
    fun phoneNumberValidation() {
        TestSupport.backend()
        val entry = TestSupport.awaitFragment<VerifyPhoneFragment>(TestSupport.launch().get())

        // The test compares KClass values, not result objects, so it holds whatever a result
        // carries besides its case.
        val (empty, failed, ok) = listOf(ValidationResult.Empty::class, ValidationResult.Failed::class, ValidationResult.Ok::class)
        val numbers = mapOf("" to empty, "12345" to failed, "123456" to ok, "123456789012345" to ok,
            "1234567890123456" to failed, "+43664123" to failed, "664 1234" to failed)
        numbers.forEach { (number, result) -> assertEquals(number, result, UIValidationService.validatePhoneNumber(number)::class) }
        // Both prefix examples that pass start with "+". "+1684" (four digits) passes and "+12345"
        // (five) fails. "43" without the plus fails, and so does "+0". As with numbers, an empty
        // input is its own case.
        val prefixes = mapOf("" to empty, "+43" to ok, "+1684" to ok, "+0" to failed, "43" to failed, "+12345" to failed)
        prefixes.forEach { (prefix, result) -> assertEquals(prefix, result, UIValidationService.validatePhonePrefix(prefix)::class) }

        // On the screen: a bad number is reported and keeps verify disabled (no prefix, no terms yet).
        val screen = entry.requireView()
        // "123" has only 3 digits, so it is too short. The test runs the looper until the status
        // view becomes visible and then checks the invalid-input text.
        screen.findViewById<ClearableEditText>(R.id.phoneNumberVerifyPhone).setText("123")
        val status = screen.findViewById<TextView>(R.id.verifyPhoneStatusView)
        assertTrue(TestSupport.idleUntil { status.visibility == View.VISIBLE })
        assertEquals(entry.getString(R.string.validation_invalid_message), status.text.toString())
        screen.findViewById<ClearableEditText>(R.id.phoneNumberVerifyPhone).setText("6641234567")
        // The predicate is never true, so idleUntil simply runs the looper for the full 500 ms.
        // This lets any posted update reach the button before its state is checked.
        TestSupport.idleUntil(500) { false }
        assertFalse(screen.findViewById<Button>(R.id.verifyButton).isEnabled)
    }

    @Test
    fun apiErrorMapping() {
        TestSupport.backend()
        TestSupport.launch()
        // App's resources are read only after the launch above, because that launch creates App.
        val default = App.res!!.getString(R.string.default_error_message)
        val repository = AuthenticationRepository()
        // This helper builds a failed Retrofit response with a JSON media type and the given body.
        // It passes that response, with an optional dictionary of texts per status code, to
        // handleResponse and returns only the error.
        fun error(code: Int, body: String, dictionary: Map<APIStatusCode, String?> = mapOf()) = repository.handleResponse(
            Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), body)), dictionary).error

        val message = """{"status":400,"error":"Bad Request","message":"Invalid or expired verification code"}"""
        // A 400 with a parseable body maps to BAD_REQUEST and carries the server's message, and
        // that message becomes the description.
        assertEquals(APIError.apiError(APIStatusCode.BAD_REQUEST, "Invalid or expired verification code"), error(400, message))
        assertEquals("Invalid or expired verification code", error(400, message)?.description)
        // A dictionary entry for the status code replaces the server's message in the description.
        assertEquals("Text of the call", error(400, message, mapOf(APIStatusCode.BAD_REQUEST to "Text of the call"))?.description)
        // The server's text is not shown for server errors, nor for an unparseable body or an unmapped code.
        assertEquals(default, error(500, """{"message":"NullPointerException at line 3"}""")?.description)
        assertEquals(default, error(404, "<html>not json</html>")?.description)
        // 418 has no APIStatusCode case, so the result equals the generic APIError.error(null) and
        // shows the default text.
        assertEquals(APIError.error(null), error(418, message))
        assertEquals(default, error(418, message)?.description)
        // A successful response produces no error.
        assertNull(repository.handleResponse(Response.success("body"), mapOf()).error)
    }
}
