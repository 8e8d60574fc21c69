/*
 * Shows a dialog listing every country phone prefix from PhonePrefixStore, lets the user check one
 * row, and on OK passes that country's prefix to countryPrefixSelected. The adapter owns which row
 * is checked, while this fragment keeps the matching Country in country: a tap reports back
 * through onItemClick, and selectItemWithCountryCode presets it. Countries and adapter exist only
 * after setupDialog has run from onCreateDialog, so presetting must come after the dialog is
 * created.
 */
package com.valrimex.app.pickers.prefixpicker

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.valrimex.app.R
import com.valrimex.app.pickers.prefixpicker.controler.CountryPhonePrefixListAdapter
import com.valrimex.app.pickers.prefixpicker.model.Country
import com.valrimex.app.utils.phoneprefixes.PhonePrefixStore
import kotlinx.android.synthetic.main.fragment_phone_prefix_picker.view.*

class CountryPrefixPicker : DialogFragment(), CountryPhonePrefixListAdapter.SingleClickListener {

    // Cached so that a repeat onCreateDialog on the same fragment returns the same dialog, with
    // its list and selection, instead of building another.
    private var picker: Dialog? = null
    private lateinit var adapter: CountryPhonePrefixListAdapter
    private var country: Country? = null
    private lateinit var countries: ArrayList<Country>
    var countryPrefixSelected: (String) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (picker == null)
            picker = setupDialog()

        return picker!!
    }

    private fun setupDialog(): Dialog {
        // Without an attached activity a bare Dialog is returned, and countries and adapter stay
        // unset.
        val thisActivity = activity ?: return Dialog(requireContext())
        val builder = AlertDialog.Builder(thisActivity)

        val inflater = thisActivity.layoutInflater
        val dialogView = inflater.inflate(R.layout.fragment_phone_prefix_picker, null)
        countries = PhonePrefixStore.getAllPhonePrefixes()
        adapter = CountryPhonePrefixListAdapter(countries)
        dialogView.phonePrefixesRecyclerView.adapter = adapter
        dialogView.phonePrefixesRecyclerView.layoutManager = LinearLayoutManager(context)
        adapter.setOnItemClickListener(this)
        return builder.setView(dialogView)
            .setTitle(R.string.title_countrycode_picker)
            .setPositiveButton(R.string.dialog_button_ok) { _, _ ->
                val value = country?.phonePrefix ?: ""
                // With no row clicked or preset, country is null and the callback receives an empty
                // string.
                countryPrefixSelected(value)
            }
            .setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
                adapter.resetSelection()
                dialog?.cancel()
            }
            .create()
    }

    // The view holder has already stored position as the adapter's selectedPosition before this
    // runs.
    override fun onItemClick(position: Int, view: View) {
        adapter.refreshSelection()
        country = countries[position]
    }

    fun selectItemWithCountryCode(countryCode: String) {
        // No match gives -1, and the adapter only applies an index while nothing is selected.
        // The checked row is the country that OK hands on.
        val index = countries.indexOfFirst { it.phonePrefix == countryCode }
        adapter.selectItemAtIndex(index)
        // Reads back the adapter's position, so if a row was already checked, country stays on
        // that row, and -1 gives null.
        country = countries.getOrNull(adapter.selectedPosition)
    }
}

/**
 * Each call replaces any earlier callback, so only the latest listener hears the prefix.
 */
fun CountryPrefixPicker.afterPrefixChanged(listener: (String) -> Unit) {
    countryPrefixSelected = { prefix ->
        listener(prefix)
    }
}
