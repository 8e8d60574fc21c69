/*
 * Shows the settings menu as a bottom sheet. onCreate builds the view model, and onViewCreated
 * then fills the list from its cellModels and starts observing selectedItem. A non-null selection
 * is handed to menuOptionSelected, and then the sheet closes itself. The view model must already
 * exist by onViewCreated, since both initListView and bindFromViewModel read it.
 */
package com.valrimex.app.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.valrimex.app.R
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.settings.list.SettingsMenuListAdapter
import com.valrimex.app.utils.liveData.nonNull
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.lifecycle.ViewModelProviders
import com.valrimex.app.utils.liveData.observe
import kotlinx.android.synthetic.main.settings_menu_fragment.*

class SettingsMenuFragment : BottomSheetDialogFragment() {
    private lateinit var viewModel: SettingsMenuViewModel
    private lateinit var adapter: SettingsMenuListAdapter

    // Set by the host; if it is null, a selection just closes the sheet.
    var menuOptionSelected: ((SettingsMenuItem) -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each step is null-checked, so a missing dialog or window leaves the default animations.
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogStyle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDependencies()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.settings_menu_fragment, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListView()
        bindData()
    }

    private fun initializeDependencies() {
        // viewModel is only assigned when an activity is attached; the later uses in onViewCreated
        // depend on this having happened.
        activity?.application?.let {
            // Scoped to this fragment, so the same instance is returned across configuration
            // changes of this fragment.
            viewModel = ViewModelProviders.of(this, viewModelFactory { SettingsMenuViewModel(it) })
                .get(SettingsMenuViewModel::class.java)
        }
    }

    private fun bindData() { bindFromViewModel() }

    private fun bindFromViewModel() {
        // nonNull() drops null values, so only real selections reach menuOptionSelected and close
        // the sheet.
        viewModel.selectedItem.nonNull().observe(this) {
            menuOptionSelected?.invoke(it)
            dismiss()
        }
    }

    private fun initListView() {
        adapter = SettingsMenuListAdapter(viewModel.cellModels)
        listView.adapter = adapter
        listView.layoutManager = LinearLayoutManager(context)
    }
}
