/*
 * Shows the promotion list and relays data between activity-scoped shared view models and the
 * fragment's own view model. onCreate creates the view models and subscribes to shared data for
 * the fragment's lifecycle. onViewCreated then wires the clicks, builds the list and observes the
 * view model for the view's lifecycle. Closing, the back press and opening the activator are all
 * handed to promotionFragmentCallback.
 */
package com.valrimex.app.fragments.promotion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrimex.app.R
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.data.PromotionRepository
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.sharedviewmodels.ProfileSharedViewModel
import com.valrimex.app.sharedviewmodels.PromotionSharedViewModel
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe

class PromotionFragment : BaseFragment(), OnBackPressed {

    private var viewModel: PromotionViewModel? = null
    private var sharedViewModelWithProfile: ProfileSharedViewModel? = null
    private var adapter: PromotionAdapter? = null
    private var sharedViewModelWithPromotionActivator: PromotionSharedViewModel? = null

    /**
     * Assigned by the coordinator before the fragment is added; while it is null, the close and
     * activator buttons do nothing.
     */
    var promotionFragmentCallback: PromotionFragmentCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDependencies()
        bindToViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_promotion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
        // The adapter must exist before bindFromViewModel runs, because a delivered showPromotions
        // value calls notifyDataSetChanged on it.
        initRecyclerView()
        bindFromViewModel()
    }

    override fun onBackPressed(): Boolean {

        promotionFragmentCallback?.dismiss()
        // Back is always consumed, even when no callback is set.
        return true
    }

    private fun initializeDependencies() {

        // When the fragment is detached, the view models stay null and every later call made
        // through them is skipped.
        val fragmentActivity = activity ?: return

        context ?: return

        // The factory lambda runs only when no PromotionViewModel exists yet for this fragment, so
        // a retained view model keeps its repository.
        viewModel = ViewModelProviders.of(this, viewModelFactory {

            val application = fragmentActivity.application

            val repository = PromotionRepository()

            PromotionViewModel(application, repository)

        }).get(PromotionViewModel::class.java)

        // Scoped to the activity, so other fragments of that activity get the same instance.
        sharedViewModelWithProfile =
            ViewModelProviders.of(fragmentActivity).get(ProfileSharedViewModel::class.java)

        sharedViewModelWithPromotionActivator =
            ViewModelProviders.of(fragmentActivity).get(PromotionSharedViewModel::class.java)
    }

    private fun bindToViewModel() {
        // Observed with the fragment as owner because this runs in onCreate, before any view
        // exists.
        sharedViewModelWithProfile?.promotions?.nonNull()?.observe(this) {
            viewModel?.promotions?.postValue(it)
        }

        sharedViewModelWithPromotionActivator?.updatePromotions?.nonNull()?.observe(this) {

            if (it) {
                viewModel?.updatePromotions?.postValue(Unit)
                // Resetting the flag to false means a fragment created later that observes this
                // activity-scoped value does not reload again from a stale true.
                sharedViewModelWithPromotionActivator?.updatePromotions?.postValue(false)
            }
        }
    }

    private fun bindFromViewModel() {

        // These observers use viewLifecycleOwner, so they stop when the view is destroyed and the
        // view!! lookups below only run while a view exists.
        viewModel?.showPromotions?.nonNull()?.observe(viewLifecycleOwner) {

            adapter?.notifyDataSetChanged()
        }

        viewModel?.promotionsReloaded?.nonNull()?.observe(viewLifecycleOwner) {

            sharedViewModelWithProfile?.promotionUpdated?.postValue(true)
        }

        viewModel?.progressBarAnimating?.nonNull()?.observe(viewLifecycleOwner) {
            // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
            view!!.findViewById<ProgressBar>(R.id.promotionProgress).visibility =
                if (it) View.VISIBLE else View.INVISIBLE
        }

        viewModel?.errorHandler?.nonNull()?.observe(viewLifecycleOwner) {

            showError(it)
        }
    }

    private fun initListeners() {
        view!!.findViewById<ImageView>(R.id.closePromotion).setOnClickListener {

            promotionFragmentCallback?.dismiss()
        }

        view!!.findViewById<Button>(R.id.openPromotionActivator).setOnClickListener {

            promotionFragmentCallback?.let {

                // The activator is placed in this fragment's own overlay through the child
                // fragment manager.
                val navigator = Navigator(R.id.promotionActivatorOverlay, childFragmentManager)
                it.showPromotionActivator(navigator)
            }
        }
    }

    private fun initRecyclerView() {
        viewModel?.cellViewModels?.let {

            adapter = PromotionAdapter(it)

            view!!.findViewById<RecyclerView>(R.id.promotionRV).layoutManager = LinearLayoutManager(context)

            view!!.findViewById<RecyclerView>(R.id.promotionRV).adapter = adapter
        }
    }
}
