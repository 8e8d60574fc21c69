/*
 * Covers promotions as reached from the profile: the promotion list grouped into sections, and the
 * activator that redeems a typed code. The first test goes from the profile's free-minutes cell to
 * an empty promotion list. It enters two codes the backend refuses and one it accepts, then checks
 * that both the list and the profile update. The other two tests work on the view model and the
 * repository directly: how promotions are grouped and summed into sections, and which text each
 * HTTP refusal status gets.
 */
package com.valrimex.app.account

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.chaos.view.PinView
import com.valrimex.app.R
import com.valrimex.app.TestSupport
import com.valrimex.app.app.App
import com.valrimex.app.data.PromotionRepository
import com.valrimex.app.data.apicalls.promotion.ActivatePromotion
import com.valrimex.app.fragments.profile.ProfileFragment
import com.valrimex.app.fragments.promotion.PromotionFragment
import com.valrimex.app.fragments.promotion.PromotionViewModel
import com.valrimex.app.fragments.promotion.promotionCellViewModels.ActivePromotionCellModel
import com.valrimex.app.fragments.promotion.promotionCellViewModels.PromotionSectionCellModel
import com.valrimex.app.fragments.promotionactivator.PromotionActivatorFragment
import com.valrimex.app.model.promotions.ActivatePromoCodeRequest
import com.valrimex.app.model.promotions.CodeType
import com.valrimex.app.model.promotions.Promotion
import com.valrimex.app.model.promotions.PromotionMaxUsage
import com.valrimex.app.retrofit.RetrofitClient
import com.valrimex.app.utils.error.APIError
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PromotionTest {

    /**
     * Expected messages are read from the same resources the screens use.
     */
    private fun text(id: Int) = App.res!!.getString(id)

    @Test
    fun promotionsShowInSectionsAndACodeAddsItsPromotionOrShowsWhyNot() {
        TestSupport.backend()
        val activity = SignedIn.atMap()
        SignedIn.allowLocation(activity)
        activity.findViewById<ImageButton>(R.id.goToProfileButton).performClick()
        val profile = SignedIn.await(activity, ProfileFragment::class.java)
        val rows = profile.requireView().findViewById<RecyclerView>(R.id.profileSummaryRV)
        // A rider with no rides has no statistics, so the free-minutes cell leads the list.
        val freeMinutes = { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.freeMinutesNumber)?.text?.toString() }
        // A new rider starts with 0 free minutes.
        assertTrue(TestSupport.idleUntil { freeMinutes() == "0" })
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.freeMinutesAction).performClick()

        val promotions = SignedIn.await(activity, PromotionFragment::class.java)
        val cells = ViewModelProvider(promotions).get(PromotionViewModel::class.java).cellViewModels
        // With no promotions, the list holds a single section cell of type NO_PROMOTIONS.
        assertTrue(TestSupport.idleUntil { (cells.singleOrNull() as? PromotionSectionCellModel)?.sectionInfo?.type == CodeType.NO_PROMOTIONS })
        promotions.requireView().findViewById<Button>(R.id.openPromotionActivator).performClick()
        val activator = SignedIn.await(activity, PromotionActivatorFragment::class.java).requireView()
        val tip = activator.findViewById<TextView>(R.id.tipTextView)
        // Each refused code must show its own message in the tip before the next code is typed;
        // the code names the failing case in the assertion.
        listOf("XYZ999" to R.string.promotion_activator_error_not_found, "USED20" to R.string.promotion_activator_error_conflict)
            .forEach { (code, message) ->
                activator.findViewById<PinView>(R.id.pinViewPromotionActivator).setText(code)
                assertTrue(code, TestSupport.idleUntil { tip.text.toString() == text(message) })
            }
        activator.findViewById<PinView>(R.id.pinViewPromotionActivator).setText("FREE10")
        assertTrue(TestSupport.idleUntil { tip.text.toString() == text(R.string.activating_promotion_successfully) })
        assertEquals(View.VISIBLE, activator.findViewById<View>(R.id.codeAddedNotification).visibility)

        // The list reloads with the new promotion in its section, and the profile's free minutes follow.
        assertTrue(TestSupport.idleUntil { (cells.firstOrNull() as? PromotionSectionCellModel)?.sectionInfo?.type == CodeType.MINUTES })
        assertEquals("FREE10", (cells[1] as ActivePromotionCellModel).promotion.code)
        // The section shows the remaining amount of its one promotion as text.
        assertEquals("10", (cells[0] as PromotionSectionCellModel).sectionInfo.remainingAmount)
        // The free-minutes cell on the profile moves from 0 to 1 without the profile being
        // reopened.
        assertTrue(TestSupport.idleUntil { freeMinutes() == "1" })
    }

    @Test
    fun sectionsGroupByTypeInOrderOfFirstSightWithSummedBalance() {
        TestSupport.backend()
        TestSupport.launch()
        val model = PromotionViewModel(RuntimeEnvironment.getApplication(), PromotionRepository())
        // An empty observer keeps showPromotions active; the cell list is then read after each
        // change to promotions.
        model.showPromotions.observeForever { }
        fun promo(code: String, type: CodeType?, left: Double) = Promotion(code, codeType = type, remainingValue = left, maxUsage = PromotionMaxUsage(left, code))
        // Two MINUTES promotions, one RIDES promotion and one without a type.
        model.promotions.value = listOf(promo("M1", CodeType.MINUTES, 5.0), promo("R1", CodeType.RIDES, 3.0),
            promo("X", null, 9.0), promo("M2", CodeType.MINUTES, 2.5))
        val cells = model.cellViewModels
        // Sections appear in order of first sight, MINUTES before RIDES, each followed by its
        // promotions; the promotion without a type shows nowhere.
        assertEquals(listOf("MINUTES", "M1", "M2", "RIDES", "R1"), cells.map {
            (it as? ActivePromotionCellModel)?.promotion?.code ?: (it as PromotionSectionCellModel).sectionInfo.type!!.name })
        val minutes = (cells[0] as PromotionSectionCellModel).sectionInfo
        // 5.0 plus 2.5 gives 7.5, while a whole sum loses its .0, as the RIDES total of 3.0
        // showing as 3 proves.
        assertEquals("7.5", minutes.remainingAmount)
        // The section takes the max usage of its first promotion, M1, whose unit here is its code.
        assertEquals("M1", minutes.maxUsage?.unit)
        assertEquals("3", (cells[3] as PromotionSectionCellModel).sectionInfo.remainingAmount)
        // An empty list still yields one NO_PROMOTIONS section, with amount 0.
        model.promotions.value = emptyList()
        val none = (cells.single() as PromotionSectionCellModel).sectionInfo
        assertEquals(CodeType.NO_PROMOTIONS, none.type)
        assertEquals("0", none.remainingAmount)
    }

    @Test
    fun activationRefusalsMapToTheirTexts() {
        TestSupport.backend()
        TestSupport.launch()
        // The dictionary comes from a real ActivatePromotion call object, so the test uses the
        // app's own table of status texts.
        val dictionary = ActivatePromotion(RetrofitClient.activatePromotion(ActivatePromoCodeRequest("ABC123"))).codeMessageDictionary
        // Each error response carries a server message, yet the expected texts below show that
        // this message is not what the user sees.
        fun messageFor(status: Int) = PromotionRepository().handleResponse(
            Response.error<Void>(status, ResponseBody.create(null, "{\"message\":\"server text\"}")), dictionary).error?.activatePromoCodeErrorMessage
        mapOf(404 to R.string.promotion_activator_error_not_found, 406 to R.string.promotion_activator_error_not_acceptable,
            409 to R.string.promotion_activator_error_conflict, 410 to R.string.promotion_activator_error_gone,
            412 to R.string.promotion_activator_error_precondition_failed, 429 to R.string.promotion_activator_error_too_many_requests,
            400 to R.string.promotion_activator_error, 500 to R.string.promotion_activator_error, 503 to R.string.promotion_activator_error)
            .forEach { (status, text) -> assertEquals("status $status", text(text), messageFor(status)) }
        // A network failure with no response also gets the general error.
        assertEquals(text(R.string.promotion_activator_error), APIError.error(IOException("offline")).activatePromoCodeErrorMessage)
        // A 204 success yields no error.
        assertNull(PromotionRepository().handleResponse(Response.success<Void>(204, null), dictionary).error)
    }
}
