/*
 * Shows a month-and-year expiry picker and reports the choice as an MM/yy string. onCreateDialog
 * builds the dialog once through setupDialog and caches it in picker. OK reads both NumberPickers,
 * runs the values through format, and passes the result to dateSelected, which afterDateChanged
 * can replace.
 */
package com.valrimex.app.pickers

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.valrimex.app.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ExpiryDatePicker : DialogFragment() {

    /**
     * Cached so that a repeated onCreateDialog call returns the same instance instead of inflating
     * a new layout.
     */
    private var picker: Dialog? = null

    var dateSelected: (date: String) -> Unit = {}

    private val maxYear = 2099

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        if (picker == null)
            picker = setupDialog()

        return picker!!
    }

    private fun setupDialog(): Dialog {
        // Without an attached activity, a bare Dialog with no pickers is returned instead.
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = it.layoutInflater
            val date = Calendar.getInstance()
            @SuppressLint("InflateParams")
            val view: View = inflater.inflate(R.layout.date_picker_layout, null)

            view.findViewById<NumberPicker>(R.id.monthPicker).apply {
                minValue = 1
                maxValue = 12
                // Calendar.MONTH is zero-based, so March (2) becomes 3 here.
                value = date.get(Calendar.MONTH) + 1
            }

            val currentYear = date.get(Calendar.YEAR)
            view.findViewById<NumberPicker>(R.id.yearPicker).apply {
                // Years start at the current one, so no past expiry year can be chosen.
                minValue = currentYear
                maxValue = maxYear
                value = currentYear
            }

            builder.setView(view)
                .setPositiveButton(
                    R.string.dialog_button_ok,
                    DialogInterface.OnClickListener { _, _ ->
                        dateSelected(
                            format(
                                view.findViewById<NumberPicker>(R.id.yearPicker).value,
                                view.findViewById<NumberPicker>(R.id.monthPicker).value
                            )
                        )
                    })
                .setNegativeButton(
                    R.string.dialog_button_cancel,
                    DialogInterface.OnClickListener { _, _ ->
                        dialog?.cancel()
                    })
            builder.create()
        } ?: Dialog(requireContext())
    }

    fun format(year: Int, month: Int): String {
        val validThru = SimpleDateFormat("MM/yy", Locale.US)
        val date = getString(R.string.payment_details_expiration_input, month, year)
        // Formatting again through MM/yy yields a two-digit month and year, e.g. March 2027 gives
        // 03/27; parse throws ParseException if the resource text doesn't match the pattern.
        return validThru.format(validThru.parse(date))
    }
}

fun ExpiryDatePicker.afterDateChanged(listener: (String) -> Unit) {
    // Replaces any earlier listener; only the last one set receives the OK result.
    dateSelected = { listener(it) }
}
