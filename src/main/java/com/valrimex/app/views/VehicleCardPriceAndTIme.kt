package com.valrimex.app.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valrimex.app.R
import com.valrimex.app.extensions.priceToString
import com.valrimex.app.fragments.map.RentState
import com.valrimex.app.utils.time.TimeUtils

/**
 * The vehicle card's price line ("1€ + 0.15€/1min") and the running or ended rent's duration,
 * stacked above the layout's own children: the linkText switcher, which shows "How to use" before
 * a rent and "Report an issue" during and after one.
 */
class VehicleCardPriceAndTIme(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    companion object {
        private const val TEXT_SIZE_SP = 15f
    }

    private val priceText = TextView(context)
    private val timeText = TextView(context)

    init {
        orientation = VERTICAL
        // Added before the inflater adds the children declared in the layout, so they come first.
        listOf(priceText, timeText).forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP)
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Prices are in currency units and priceTime in minutes; duration is the rent's length in
     * seconds. A missing price shows "?" and a missing currency adds nothing. The texts turn white
     * on the dark card of a running or ended rent.
     */
    fun configure(rentState: RentState,
                  initPrice: Double?,
                  price: Double?,
                  currency: String?,
                  priceTime: Int?,
                  duration: Int?) {
        val hasRentStarted = rentState != RentState.NOT_RENTED
        val textColor = if (hasRentStarted) Color.WHITE else ContextCompat.getColor(context, R.color.dark_blue)

        val currencyText = currency ?: ""
        val initPriceText = (initPrice?.priceToString ?: "?") + currencyText
        val priceText = (price?.priceToString ?: "?") + currencyText
        this.priceText.text = "$initPriceText + $priceText/${priceTime ?: "?"}min"
        this.priceText.setTextColor(textColor)

        timeText.visibility = if (hasRentStarted) View.VISIBLE else View.GONE
        timeText.text = TimeUtils.convertTimeToStringInHoursAndMinutes(duration ?: 0)
        timeText.setTextColor(textColor)

        // The fragment picks the link's action by this text.
        val link = resources.getString(if (hasRentStarted) R.string.rent_report else R.string.how_to_use_link)
        val linkText = findViewById<TextSwitcher>(R.id.linkText)
        if ((linkText.currentView as? TextView)?.text?.toString() != link) {
            linkText.setText(link)
        }
    }
}
