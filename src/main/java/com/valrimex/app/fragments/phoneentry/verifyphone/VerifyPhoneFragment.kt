/*
 * Verify-phone screen that gates phone entry behind a terms-of-use dialog. Observers are set in
 * onCreate, while click listeners and the circle sizing are set in onViewCreated. Accepting the
 * terms posts the choice to the view model and runs the start-screen animation, which ends by
 * revealing the verify button and focusing the phone field. When the view model reports a
 * response, the inputs are cleared and the coordinator callback moves on to code entry; a back
 * press asks the callback to dismiss.
 */
package com.valrimex.app.fragments.phoneentry.verifyphone

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import com.valrimex.app.R
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.extensions.animateGuidePercentage
import com.valrimex.app.extensions.animateScale
import com.valrimex.app.extensions.animateTopMargin
import com.valrimex.app.fragments.phoneentry.BasePhoneEntryFragment
import com.valrimex.app.fragments.phoneentry.PhoneEntryType
import com.valrimex.app.fragments.termsofuse.TermsOfUseFragment
import com.valrimex.app.fragments.termsofuse.termsAccepted
import com.valrimex.app.utils.WindowUtils
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.views.ClearableEditText

class VerifyPhoneFragment : BasePhoneEntryFragment(), OnBackPressed {
    override var type = PhoneEntryType.VERIFY_PHONE
    var callback: VerifyPhoneFragmentCallback? = null
    companion object {
        /**
         * Added to the status bar height to give the title's final top margin once it animates up.
         */
        const val TITLE_TOP_MARGIN = 50
    }

    /**
     * Created on first use and reused for every tap, which is why showing it checks isAdded.
     */
    private val termsOfUseFragment: TermsOfUseFragment by lazy { TermsOfUseFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpObservers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
        layoutStartScreenCircle()
    }

    //region BackPress
    override fun onBackPressed(): Boolean {
        callback?.dismiss()

        return false
    }
    //endregion

    //region Setup

    private fun setUpObservers() {
        // If the view model is not a VerifyPhoneViewModel, no response observer is set and
        // acceptance is not posted, though the animation still runs.
        val viewModel = viewModel as? VerifyPhoneViewModel
        viewModel?.responseRetrieved?.nonNull()?.observe(this) {
            // Reset the phone edit text and its prefix
            this@VerifyPhoneFragment.viewModel.phonePrefix.value = ""
            requireView().findViewById<ClearableEditText>(R.id.phoneNumberVerifyPhone).setText("", TextView.BufferType.EDITABLE)

            // Show the code entry fragment
            callback?.showCodeEntryFragment()
        }

        termsOfUseFragment.termsAccepted {
            viewModel?.termsAndConditionsAccepted?.postValue(it)
            animateStartScreen()
        }
    }

    private fun layoutStartScreenCircle() {
        val display = activity?.windowManager?.defaultDisplay
        @Suppress("DEPRECATION")
        val width = display?.width ?: 0
        @Suppress("DEPRECATION")
        val height = display?.height?: 0
        // The circle is sized to twice the screen width and the full height; with no activity both
        // become zero.
        requireView().findViewById<ImageView>(R.id.startScreenCircle).layoutParams.width = 2 * width
        requireView().findViewById<ImageView>(R.id.startScreenCircle).layoutParams.height = height
    }

    private fun animateStartScreen() {
        requireView().findViewById<TextView>(R.id.goToMapText).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.actionGoToMap).visibility = View.INVISIBLE

        requireView().findViewById<ImageView>(R.id.startScreenCircle).animateScale()

        requireView().findViewById<Guideline>(R.id.guidelineForAnimation).animateGuidePercentage {}

        requireView().findViewById<TextView>(R.id.titleVerifyPhone).animateTopMargin(WindowUtils.getStatusBarHeight(resources) + TITLE_TOP_MARGIN) {
            // Runs after the title finishes moving: the terms toggle stops responding so the
            // dialog cannot be reopened, and the verify button appears.
            requireView().findViewById<View>(R.id.turnOnTermsOfUse).isClickable = false
            requireView().findViewById<Button>(R.id.verifyButton).visibility = View.VISIBLE
            requireView().findViewById<ClearableEditText>(R.id.phoneNumberVerifyPhone).bringToFront()
            requireView().findViewById<ClearableEditText>(R.id.phoneNumberVerifyPhone).requestFocus()
        }
    }

    private fun initListeners() {
        requireView().findViewById<Button>(R.id.actionGoToMap).setOnClickListener {
        }

        requireView().findViewById<View>(R.id.turnOnTermsOfUse)?.setOnClickListener {
            if (!termsOfUseFragment.isAdded) termsOfUseFragment.show(childFragmentManager,"TermsOfUseFragment")
        }
    }
    //endregion
}
