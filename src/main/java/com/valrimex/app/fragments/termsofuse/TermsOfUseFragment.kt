/*
 * Shows a bottom-sheet dialog where the user accepts terms, a data protection policy and optional
 * promotional SMS before continuing. When the dialog is created, the sheet is sized and its
 * switches and button are wired up. Once the activity exists, the view models are obtained,
 * LiveData observers are attached, and a request built from the current country and device
 * language is posted. The response decides which rows, links and the agree-all switch appear. Each
 * switch pushes its state to the view model and recomputes the agree-all switch, and accepted term
 * ids are copied into an activity-scoped shared view model.
 */
package com.valrimex.app.fragments.termsofuse

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProviders

import com.valrimex.app.R
import com.valrimex.app.alertprompt.AlertButton
import com.valrimex.app.alertprompt.AlertPrompt
import com.valrimex.app.data.TermsAndConditionsRepository
import com.valrimex.app.extensions.toLink
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.model.termsandconditions.TermsAndConditionsItem
import com.valrimex.app.model.termsandconditions.TermsAndConditionsItemType
import com.valrimex.app.model.termsandconditions.TermsAndConditionsRequest
import com.valrimex.app.sharedviewmodels.TermsOfUseCodeEntrySharedViewModel
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.utils.location.FLACountryManager
import com.valrimex.app.utils.location.SupportedCountry
import com.valrimex.app.utils.prefs.UserCountryPreferencesManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Locale

class TermsOfUseFragment : BottomSheetDialogFragment() {

    private lateinit var viewModel: TermsOfUseViewModel
    private lateinit var termsOfUseCodeEntrySharedViewModel: TermsOfUseCodeEntrySharedViewModel
    /**
     * Called with true only from the button's click handler, before dismissal. While null,
     * acceptance is reported to no one.
     */
    var termsOfUseAccepted: ((Boolean) -> Unit)? = null
    private var location: LatLng? = null

    fun setLocation(location: LatLng?) {
        this.location = location
    }

    /**
     * The content view must be set first because both setup calls look up views inside the
     * inflated layout. The switch and button lambdas read viewModel lazily, so they rely on
     * onActivityCreated having initialized it before the user can toggle anything.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setContentView(R.layout.fragment_terms_of_use)
            setupBottomSheetDialogLayout(this)
            initListeners(this)
            window?.attributes?.windowAnimations = R.style.BottomDialogStyle
        }
    }

    /**
     * initializeDependencies must run first because both bind methods read the lateinit viewModel.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initializeDependencies()
        bindFromViewModel()
        bindToViewModel()
    }

    /**
     * The terms view model is scoped to this fragment and built by the factory from the
     * application and a fresh repository. The shared view model is scoped to the activity, so the
     * request stored on it outlives this dialog. If activity is null, neither property is assigned
     * and later reads throw.
     */
    private fun initializeDependencies() {
        activity?.run {
            viewModel = ViewModelProviders.of(
                this@TermsOfUseFragment,
                viewModelFactory {
                    TermsOfUseViewModel(
                        this.application,
                        TermsAndConditionsRepository()
                    )
                }
            ).get(TermsOfUseViewModel::class.java)
            termsOfUseCodeEntrySharedViewModel =
                ViewModelProviders.of(this).get(TermsOfUseCodeEntrySharedViewModel::class.java)
        }
    }

    private fun bindFromViewModel() {
        // Views are looked up through the nullable dialog on every emission, so updates after the
        // dialog is gone are silently dropped.
        viewModel.progressBarIsAnimating.nonNull().observe(this) { isAnimating ->
            dialog?.findViewById<ProgressBar>(R.id.progressBar)?.let { progressBar ->
                progressBar.visibility = if (isAnimating) View.VISIBLE else View.GONE
            }
        }
        viewModel.agreeToTermsEnabled.nonNull().observe(this) { enabled ->
            dialog?.findViewById<Button>(R.id.button)?.let { button ->
                button.isEnabled = enabled
            }
        }
        viewModel.errorHandler.nonNull().observe(this) { error ->
            showError(error)
        }
        // A null item list reveals no rows and keeps the agree-all controls hidden.
        viewModel.termsAndConditions.nonNull().observe(this) { response ->
            response.termsConditionsDtoList?.forEach { setUpTextViewsBasedOnTermType(it) }
            showAcceptAllTermsForTermsList(response.termsConditionsDtoList)
        }
        // Each new id list replaces the whole request held by the shared view model.
        viewModel.acceptedTermsIdsList.nonNull().observe(this) { acceptedTermIdsList ->
            termsOfUseCodeEntrySharedViewModel
                .termsAndConditionsRequest = TermsAndConditionsRequest(
                acceptedTermIdsList)
        }
    }

    private fun initListeners(termsOfUseBottomSheetDialog: Dialog) {
        makeLinksClickable(termsOfUseBottomSheetDialog)
        initAgreeAllTermsSwitchListener(termsOfUseBottomSheetDialog)
        initTermsAndConditionsSwitchListener(termsOfUseBottomSheetDialog)
        initProtectionPolicySwitchListener(termsOfUseBottomSheetDialog)
        initPromotionalSmsSwitchListener(termsOfUseBottomSheetDialog)
        // The callback fires before the view model call and before dismiss.
        termsOfUseBottomSheetDialog.findViewById<Button>(R.id.button).setOnClickListener {
            termsOfUseAccepted?.invoke(true)
            viewModel.acceptTermsOfUse()
            dismiss()
        }
    }

    private fun initTermsAndConditionsSwitchListener(termsOfUseBottomSheetDialog: Dialog) {
        termsOfUseBottomSheetDialog.findViewById<SwitchCompat>(R.id.termsAndConditionsSwitch).setOnCheckedChangeListener { _, isChecked ->
            viewModel.termsOfUseAccepted.postValue(isChecked)
            // Re-syncing agree-all can trigger its own listener. When all three switches were on
            // and the user turns this one off, agree-all becomes false with areAllTermsChecked()
            // false, so the other switches are left as they are.
            termsOfUseBottomSheetDialog.findViewById<SwitchCompat>(R.id.agreeAllTermsSwitch).setChecked(areAllTermsChecked())
        }
    }

    private fun initProtectionPolicySwitchListener(termsOfUseBottomSheetDialog: Dialog) {
        termsOfUseBottomSheetDialog.findViewById<SwitchCompat>(R.id.protectionPolicySwitch).setOnCheckedChangeListener { _, isChecked ->
            viewModel.protectionPolicyAccepted.postValue(isChecked)
            termsOfUseBottomSheetDialog.findViewById<SwitchCompat>(R.id.agreeAllTermsSwitch).setChecked(areAllTermsChecked())
        }
    }

    private fun initPromotionalSmsSwitchListener(termsOfUseBottomSheetDialog: Dialog) {
        termsOfUseBottomSheetDialog.findViewById<SwitchCompat>(R.id.promotionalSmsSwitch).setOnCheckedChangeListener { _, isChecked ->
            viewModel.promotionsAccepted = isChecked
            termsOfUseBottomSheetDialog.findViewById<SwitchCompat>(R.id.agreeAllTermsSwitch).setChecked(areAllTermsChecked())
        }
    }

    private fun bindToViewModel() {
        context?.run {
            // The country comes from FLACountryManager, while the German wording later checks the
            // stored raw country code instead.
            val country: SupportedCountry = FLACountryManager.getCurrentCountry(this)

            viewModel.termsAndConditionsRequest.postValue(
                TermsOfUseRequest(
                    country.apiCountryCode.toUpperCase(),
                    Locale.getDefault().language.toUpperCase()
                )
            )
        }
    }

    /**
     * Example: a parent fragment view 1000 px tall gives a sheet and peek height of 900 px at the
     * parent's width. With no parent view, both are 0. The !! throws if design_bottom_sheet is
     * missing or is not a FrameLayout.
     */
    private fun setupBottomSheetDialogLayout(termsOfUseBottomSheetDialog: Dialog) {
        val bottomSheet = termsOfUseBottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
        val parentHeight = parentFragment?.view?.height ?: 0
        val height = (parentHeight.toDouble() * PERCENTAGE_OF_PARENT_HEIGHT).toInt()
        val width = parentFragment?.view?.width ?: 0
        val layoutParams = CoordinatorLayout.LayoutParams(width, height)
        bottomSheetBehavior.peekHeight = height
        layoutParams.behavior = bottomSheetBehavior
        bottomSheet.layoutParams = layoutParams
        bottomSheet.background = ResourcesCompat.getDrawable(resources,
                R.drawable.top_corners_oval_rectangle, null)
    }

    /**
     * Checking agree-all turns all three switches on. Unchecking clears them only when all three
     * were on at that moment, so a clear caused by turning off a single switch does not cascade.
     * Setting a switch to the state it already has does not fire its listener again.
     */
    private fun initAgreeAllTermsSwitchListener(termsOfUseBottomSheetDialog: Dialog) {
        termsOfUseBottomSheetDialog.findViewById<SwitchCompat>(R.id.agreeAllTermsSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
            if (areAllTermsChecked() || isChecked) {
                termsOfUseBottomSheetDialog.findViewById<SwitchCompat>(R.id.termsAndConditionsSwitch).setChecked(isChecked)
                termsOfUseBottomSheetDialog.findViewById<SwitchCompat>(R.id.protectionPolicySwitch).setChecked(isChecked)
                termsOfUseBottomSheetDialog.findViewById<SwitchCompat>(R.id.promotionalSmsSwitch).setChecked(isChecked)
            }
        }
    }

    /**
     * A null dialog or missing switch counts as unchecked, so the result is true only when all
     * three exist and are on.
     */
    private fun areAllTermsChecked(): Boolean {
        return dialog?.findViewById<SwitchCompat>(R.id.promotionalSmsSwitch)?.isChecked == true
                && dialog?.findViewById<SwitchCompat>(R.id.termsAndConditionsSwitch)?.isChecked == true
                && dialog?.findViewById<SwitchCompat>(R.id.protectionPolicySwitch)?.isChecked == true
    }

    /**
     * LinkMovementMethod lets anchors in the HTML text set later by setUpTextViewsBasedOnTermType
     * be tapped.
     */
    private fun makeLinksClickable(termsOfUseBottomSheetDialog: Dialog) {
        termsOfUseBottomSheetDialog.findViewById<TextView>(R.id.termsAndConditionsText).movementMethod =
            LinkMovementMethod.getInstance()
        termsOfUseBottomSheetDialog.findViewById<TextView>(R.id.protectionPolicy).movementMethod =
            LinkMovementMethod.getInstance()
    }

    private fun setUpTextViewsBasedOnTermType(term: TermsAndConditionsItem) {
        // Each item type reveals only its own switch, so a term type missing from the response
        // keeps its row hidden.
        when (term.type) {
            TermsAndConditionsItemType.PRIVACY -> {
                // With a url, the link label is wrapped by toLink; without one, the plain label is
                // used.
                val privacyText = term.url?.let {
                    val privacyLink = resources.getString(R.string.data_protection_policy_link)
                    privacyLink.toLink(it)
                } ?: resources.getString(R.string.data_protection_policy_link)

                dialog?.findViewById<TextView>(R.id.protectionPolicy)?.text =
                        HtmlCompat.fromHtml(resources.getString(R.string.data_protection_policy) + " " + privacyText,
                                HtmlCompat.FROM_HTML_MODE_LEGACY)
                dialog?.findViewById<SwitchCompat>(R.id.protectionPolicySwitch)?.visibility = View.VISIBLE
            }
            TermsAndConditionsItemType.TERMS -> {
                // Germany is decided from the stored raw country code, not from the country used
                // for the request.
                val isCountryGermany = SupportedCountry.isGermany(
                        UserCountryPreferencesManager.rawCountryCode)
                // Without a url, the plain label is shown instead of a link.
                val link = term.url?.let {
                    val termsLink = resources.getString(R.string.terms_and_conditions_link)
                    termsLink.toLink(it)
                } ?: resources.getString(R.string.terms_and_conditions_link)

                // The link string is passed as the format argument of whichever description is
                // chosen.
                val descriptionString = if (isCountryGermany) {
                    resources.getString(R.string.terms_of_use_german_description, link)
                } else {
                    resources.getString(R.string.terms_of_use_default_description, link)
                }
                dialog?.findViewById<TextView>(R.id.termsAndConditionsText)?.text =
                        HtmlCompat.fromHtml(descriptionString, HtmlCompat.FROM_HTML_MODE_LEGACY)
                dialog?.findViewById<SwitchCompat>(R.id.termsAndConditionsSwitch)?.visibility = View.VISIBLE
            }
            TermsAndConditionsItemType.PROMO -> {
                // The promo row ignores the item's url and shows a fixed string plus an optional
                // marker.
                dialog?.findViewById<TextView>(R.id.textViewOptional)?.visibility = View.VISIBLE
                dialog?.findViewById<TextView>(R.id.promotionalSmsText)?.text = resources.getString(R.string.termsofuse_optional_text)
                dialog?.findViewById<SwitchCompat>(R.id.promotionalSmsSwitch)?.visibility = View.VISIBLE
            }
        }
    }

    private fun showAcceptAllTermsForTermsList(termsAndConditionsItemList: List<TermsAndConditionsItem>?) {
        // Agree-all appears only when at least one term item came back.
        if (!termsAndConditionsItemList.isNullOrEmpty()) {
            dialog?.findViewById<TextView>(R.id.agreeAllTermsText)?.visibility = View.VISIBLE
            dialog?.findViewById<SwitchCompat>(R.id.agreeAllTermsSwitch)?.visibility = View.VISIBLE
        }
    }

    /**
     * The alert uses the error's description as its message and a single OK button. Nothing is
     * shown when fragmentManager is null.
     */
    private fun showError(error: APIError) {
        val alertPrompt = AlertPrompt()
        alertPrompt.title = getString(R.string.error)
        alertPrompt.message = error.description
        alertPrompt.positiveButton = AlertButton(resources.getString(R.string.dialog_button_ok))
        fragmentManager?.run { alertPrompt.show(this, "API Error") }
    }

    companion object {
        /**
         * Fraction of the parent fragment's view height used for both sheet height and peek
         * height.
         */
        private const val PERCENTAGE_OF_PARENT_HEIGHT = 0.9
    }
}

/**
 * Hands termsOfUseAccepted a lambda that forwards each flag unchanged to the callback.
 */
fun TermsOfUseFragment.termsAccepted(listener: (Boolean) -> Unit) {
    termsOfUseAccepted = { listener(it) }
}
