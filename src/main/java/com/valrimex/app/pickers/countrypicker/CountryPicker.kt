/*
 * Shows a dialog with a vertically snapping list of country names from PhonePrefixStore, and when
 * OK is pressed passes the name nearest the list's centre to countrySelected. onCreateDialog
 * builds the dialog once through setupDialog, which loads the list, pads both ends, creates the
 * adapter with this fragment as its CountryPickerListener, and then attaches snapping and a scroll
 * listener. Each scroll step calls highlightMidItem, which restyles the rows and records the
 * centred name in country. A tap on a row calls scrollTo, which scrolls that row toward the centre
 * so the same highlighting picks it.
 */
package com.valrimex.app.pickers.countrypicker

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.OnScrollListener
import androidx.recyclerview.widget.SnapHelper
import com.valrimex.app.R
import com.valrimex.app.pickers.prefixpicker.model.Country
import com.valrimex.app.utils.phoneprefixes.PhonePrefixStore

class CountryPicker : DialogFragment(), CountryPickerListener {

    /**
     * Starts as a no-op, and the OK button calls it with the recorded name.
     */
    var countrySelected: (String) -> Unit = { }
    private var picker: Dialog? = null
    private lateinit var countries: ArrayList<Country>
    private lateinit var adapter: CountryPickerAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Only a highlighted centre row sets this, so it stays null until the first scroll changes the
     * centred row.
     */
    private var country: String? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Caching keeps later onCreateDialog calls from rebuilding the list and adding listeners
        // again.
        if (picker == null) {
            picker = setupDialog()
        }
        return picker!!
    }

    /**
     * Scrolls by the row's top minus half the list height. With a height of 600 and a top of 450,
     * it scrolls down 150. An unlaid-out row counts as top 0, which scrolls up 300.
     */
    override fun scrollTo(position: Int) {
        val view = recyclerView.layoutManager?.findViewByPosition(position)
        val halfListHeight = recyclerView.height / 2
        recyclerView.smoothScrollBy(
            0,
            // if the view within the recyclerView not yet available(because scrolled off-screen) then
            // assume position above Target View.
            (view?.top ?: 0) - halfListHeight,
            AccelerateDecelerateInterpolator() // Use an interpolator for smooth scrolling
        )
    }

    private fun setupDialog(): Dialog {
        // Without an activity, a bare dialog comes back and recyclerView and adapter stay unset.
        val activity = activity ?: return Dialog(requireContext())
        val builder = AlertDialog.Builder(activity)


        val inflater = activity.layoutInflater
        val newView = inflater.inflate(R.layout.fragment_country_picker, null)

        // The adapter keeps this same list, so it must be loaded and padded before the adapter is
        // built.
        countries = PhonePrefixStore.getAllPhonePrefixes()
        offsetFirstAndLastItem()
        adapter = CountryPickerAdapter(countries)
        adapter.setCountryPickerListener(this)

        newView.findViewById<RecyclerView>(R.id.countryPickerRecyclerView).adapter = adapter
        newView.findViewById<RecyclerView>(R.id.countryPickerRecyclerView).layoutManager =
            LinearLayoutManager(context)
        // This must be set before initRecyclerViewListener and scrollTo use it.
        recyclerView = newView.findViewById(R.id.countryPickerRecyclerView)

        builder.setView(newView)
            .setPositiveButton(
                R.string.dialog_button_ok,
                object : android.content.DialogInterface.OnClickListener {
                    override fun onClick(
                        dialogInterface: android.content.DialogInterface,
                        which: Int
                    ) {
                        // An empty string is sent when no row was ever centred.
                        countrySelected(country ?: "")
                    }

                }).setNegativeButton(
                R.string.dialog_button_cancel,
                object : android.content.DialogInterface.OnClickListener {
                    override fun onClick(
                        dialogInterface: android.content.DialogInterface,
                        which: Int
                    ) {
                        dialog?.cancel()
                    }

                })

        initRecyclerViewListener()

        return builder.create()
    }

    private fun initRecyclerViewListener() {
        // Snapping settles a row at the centre, where highlightMidItem looks.
        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)

        recyclerView.addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // This runs on every scroll step, and highlightMidItem does nothing unless the
                // centred position changes.
                highlightMidItem()
            }
        })
    }

    /**
     * Finds the child under the list's centre point. When it changes, the old row returns to 14sp
     * grey and the new one becomes 26sp orange, and its text is recorded. A gap at the centre
     * changes nothing.
     */
    private fun highlightMidItem() {
        val halfListWidth = recyclerView.width / 2.0f
        val halfListHeight = recyclerView.height / 2.0f
        val centralView = recyclerView.findChildViewUnder(halfListWidth, halfListHeight)
        if (centralView != null) {
            val centralItemPosition = recyclerView.getChildAdapterPosition(centralView)
            if (previousCentralPosition != centralItemPosition) {
                val previousCentralView =
                    recyclerView.layoutManager?.findViewByPosition(previousCentralPosition)
                previousCentralView?.let {
                    // Skipped when the old row is no longer laid out, because findViewByPosition
                    // returns null.
                    setColorAndFontSize(14f, R.color.mediumGrey, it)
                }
                setColorAndFontSize(26f, R.color.flash_orange, centralView, true)
                previousCentralPosition = centralItemPosition
            }
        }
    }

    /**
     * Starts at 0, the first padding row.
     */
    private var previousCentralPosition = 0
    private fun setColorAndFontSize(
        fontSize: Float,
        colorId: Int,
        view: View,
        shouldSetCountry: Boolean = false
    ) {
        val text = view.findViewById<TextView>(R.id.countryName)
        text.setTextColor(ContextCompat.getColor(requireContext(), colorId))
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
        if (shouldSetCountry) {
            // Only the highlighted call records a name, so resetting the old row never overwrites
            // it.
            country = text.text.toString()
        }
    }

    /**
     * Adds three blank entries at each end so the first and last real rows can reach the centre. A
     * list of N becomes N+6, with the real entries at indices 3 to N+2. Inserting at i = 0, 1, 2
     * fills the front in order.
     */
    private fun offsetFirstAndLastItem() {
        // This part: Ends up giving recycler view a top and bottom margin.
        for (i in 0..2) {
            countries.add(Country()) // Add to end
            countries.add(i, Country()) // Add to start
        }
    }
}

/**
 * Replaces any earlier countrySelected callback. The selected name, or an empty string, is the
 * argument.
 */
inline fun CountryPicker.afterCountryChanged(crossinline listener: (String) -> Unit) {
    // Wrapping the listener replaces the whole callback instead of chaining.
    countrySelected = { listener(it) }
}
