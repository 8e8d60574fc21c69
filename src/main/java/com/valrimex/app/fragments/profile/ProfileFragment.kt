/*
 * Shows the profile summary screen: a list of profile and rent history cells driven by
 * ProfileViewModel, plus close and settings buttons. onCreate first builds the fragment-scoped
 * view model and an activity-scoped ProfileSharedViewModel, then subscribes to their LiveData
 * events. onViewCreated wires the buttons and the list once the layout exists. Navigation requests
 * go to profileFragmentCallback. User info and promotions are copied into the shared view model,
 * and updates reported there trigger reloads here. Several observers look views up through
 * requireView, so they rely on their events arriving while the fragment has a view.
 */
package com.valrimex.app.fragments.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrimex.app.R
import com.valrimex.app.alertprompt.AlertButton
import com.valrimex.app.alertprompt.AlertPrompt
import com.valrimex.app.components.InfiniteScrollListener
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.data.PromotionRepository
import com.valrimex.app.data.RentRepository
import com.valrimex.app.data.UserRepository
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.fragments.settings.SettingsMenuFragment
import com.valrimex.app.fragments.settings.SettingsMenuItem
import com.valrimex.app.sharedviewmodels.ProfileSharedViewModel
import com.valrimex.app.utils.ExternalIntentHelper
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.utils.location.FLACountryManager

class ProfileFragment : BaseFragment(), OnBackPressed {

    private lateinit var viewModel: ProfileViewModel
    private lateinit var sharedViewModel: ProfileSharedViewModel
    /**
     * Stays null until initRecyclerView runs in onViewCreated, so a refreshList event before then
     * notifies nothing.
     */
    private var adapter: ProfileAndRentHistoryAdapter? = null

    /**
     * Set by the host; while it is null, dismiss and navigation requests are silently dropped.
     */
    var profileFragmentCallback: ProfileFragmentCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before bindFromViewModel, which reads the lateinit view models this assigns.
        initializeDependencies()
        bindFromViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile_summary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initButtonListeners()
        initRecyclerView()
        offsetByStatusBarSize(requireView().findViewById(R.id.closeButton))
    }

    /**
     * Always consumes the back press, leaving the actual dismissal to the callback.
     */
    override fun onBackPressed(): Boolean {
        profileFragmentCallback?.dismiss()
        return true
    }

    private fun initializeDependencies() {
        // Both view models are assigned only when the fragment has an activity and a context.
        activity?.let {
            this.context ?: return
            // The factory lambda runs only when no ProfileViewModel is already stored for this
            // fragment, so the repositories are built once per fragment scope.
            viewModel = ViewModelProviders.of(this, viewModelFactory {
                ProfileViewModel(it.application, UserRepository(), RentRepository(), PromotionRepository())
            }).get(ProfileViewModel::class.java)
            // Scoped to the activity, so every fragment of that activity gets this same instance.
            sharedViewModel = ViewModelProviders.of(it).get(ProfileSharedViewModel::class.java)
        }
    }

    private fun bindFromViewModel() {
        with(this) {
            viewModel.errorHandler.nonNull().observe(this) {
                showError(it)
            }

            viewModel.progressBarIsAnimating.nonNull().observe(this) {
                with(requireView().findViewById<ProgressBar>(R.id.profileProgressBar)) {
                    visibility = if (it) View.VISIBLE else View.GONE
                }
            }

            viewModel.refreshList.nonNull().observe(this) {
                adapter?.notifyDataSetChanged()
            }

            viewModel.dismiss.nonNull().observe(this) {
                profileFragmentCallback?.dismiss()
            }

            viewModel.openPromotions.nonNull().observe(this) {
                profileFragmentCallback?.showPromotionFragment(Navigator(R.id.promotionOverlay, childFragmentManager))
            }

            viewModel.openSettingsMenu.nonNull().observe(this) {
                openSettingsMenu()
            }

            viewModel.userInfo.nonNull().observe(this) {
                sharedViewModel.userInfo.postValue(it)
            }

            viewModel.promotions.nonNull().observe(this) {
                sharedViewModel.promotions.postValue(it)
            }

            sharedViewModel.userUpdated.nonNull().observe(this) {
                // Reloads the user and ignores completion.
                viewModel.getUserAndReload { }
            }

            sharedViewModel.promotionUpdated.nonNull().observe(this) {
                // Posting false afterwards resets the flag so a later true triggers another
                // reload. The false value itself passes nonNull and is skipped by this check.
                if (it) {
                    viewModel.loadPromotions()
                    sharedViewModel.promotionUpdated.postValue(false)
                }
            }

            viewModel.goToInvoiceLink.nonNull().observe(this) {
                context?.let { ctx ->
                    val externalIntentHelper = ExternalIntentHelper(ctx)
                    externalIntentHelper.openPDFLinkInExternalApp(it)
                }
            }

            viewModel.editSettingsItemSelected.nonNull().observe(this) {
                // Menu items not listed here are ignored.
                when (it) {
                    SettingsMenuItem.PERSONAL_INFO -> profileFragmentCallback?.showBillingInfoFragment()
                    SettingsMenuItem.TERMS_AND_PRIVACY -> profileFragmentCallback?.showTermsAndPrivacyFragment()
                    SettingsMenuItem.PHONE_NUMBER -> profileFragmentCallback?.showEditPhoneFragment()
                    // The support number depends on the current country for this context.
                    SettingsMenuItem.CONTACT_SUPPORT -> callSupport(FLACountryManager.getCurrentCountry(requireContext()).phoneNumber)
                    else -> {
                    }
                }
            }

            viewModel.noRentHistory.nonNull().observe(this) {
                // Only ever shows the empty-history layout and never hides it again.
                requireView().findViewById<ConstraintLayout>(R.id.noRentHistoryLayout).visibility = View.VISIBLE
            }

        }
    }

    private fun initRecyclerView() {
        // The adapter reads the view model's cellViewModels directly, so changes there appear
        // after refreshList calls notifyDataSetChanged.
        adapter = ProfileAndRentHistoryAdapter(viewModel.cellViewModels)

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.profileSummaryRV)
                ?.layoutManager = layoutManager

        // Loads the next page of rent history as the list is scrolled
        requireView().findViewById<RecyclerView>(R.id.profileSummaryRV)
                .addOnScrollListener(InfiniteScrollListener({ viewModel.loadRentHistory() }, layoutManager))
        requireView().findViewById<RecyclerView>(R.id.profileSummaryRV)
                ?.adapter = adapter
    }

    private fun initButtonListeners() {
        requireView().findViewById<ImageButton>(R.id.closeButton)
                ?.setOnClickListener {
                    profileFragmentCallback?.dismiss()
                }

        requireView().findViewById<ImageButton>(R.id.settingsButton)
                ?.setOnClickListener {
                    // Opens the menu indirectly, through the openSettingsMenu observer in
                    // bindFromViewModel, instead of calling openSettingsMenu here.
                    viewModel.openSettingsMenu.postValue(Unit)
                }
    }

    private fun openSettingsMenu() {
        with(SettingsMenuFragment()) {

            // Each chosen menu entry is handed back to the view model.
            menuOptionSelected = {
                viewModel.settingsMenuItemSelected(it)
            }

            // Shown through this fragment's own fragment manager. If that manager is null, no menu
            // appears.
            this@ProfileFragment.fragmentManager?.let {
                this.show(it, this.tag)
            }
        }
    }

    private fun callSupport(phoneNumber: String) {
        // Asks for confirmation with the number as the title before dialing.
        val alertPrompt = AlertPrompt()
        alertPrompt.title = phoneNumber
        alertPrompt.positiveButton = AlertButton(
                resources.getString(R.string.dialog_button_call),
                action = {
                    context?.let {
                        // The call is placed only when the user confirms and the fragment still
                        // has a context.
                        ExternalIntentHelper(it).makeCall(phoneNumber)
                    }
                }
        )
        alertPrompt.negativeButton = AlertButton(resources.getString(R.string.dialog_button_cancel))

        // The tag string identifies the dialog in the fragment manager. Nothing is shown if the
        // manager is null.
        fragmentManager?.let { alertPrompt.show(it, "Call Support Dialog") }
    }

}
