/*
 * Binds a list of countries to rows that show a prefix, a name and a radio button, with at most
 * one row checked at a time. Tapping a row or its radio button makes the view holder store that
 * row in selectedPosition and tell the single registered listener. The listener then calls
 * refreshSelection so every row rebinds. The checked row is drawn in orange with the heavy font,
 * and all others in black with the book font.
 */
package com.valrimex.app.pickers.prefixpicker.controler

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.app.R
import com.valrimex.app.pickers.prefixpicker.model.Country
import kotlinx.android.synthetic.main.countrycode_picker_item.view.*

class CountryPhonePrefixListAdapter(private val countries: ArrayList<Country>) : RecyclerView.Adapter<CountryPhonePrefixListAdapter.CountryCodeViewHolder>() {

    // Listener and selection belong to this adapter, so each picker starts with its own
    private var mClickListener: SingleClickListener? = null
    /**
     * NO_POSITION means no row is checked; resetSelection is how a selection gets cleared.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    interface SingleClickListener {
        fun onItemClick(position: Int, view: View)
    }

    fun setOnItemClickListener(clickListener: SingleClickListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        mClickListener = clickListener
    }

    fun resetSelection() {
        // Only the index changes and no notify is made here, so visible rows keep their marks
        // until they are rebound.
        selectedPosition = RecyclerView.NO_POSITION
    }

    fun selectItemAtIndex(index: Int) {
        // A preset only takes effect while nothing is checked. With selectedPosition -1, index 5
        // checks row 5 and redraws all rows; a later call with index 2 is ignored, and index -1
        // leaves the list unchecked.
        if (selectedPosition == RecyclerView.NO_POSITION){
            selectedPosition = index
            notifyDataSetChanged()
        }
    }

    fun refreshSelection() {
        // The view holder has already set selectedPosition; this redraws every row so the old check
        // mark clears.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryCodeViewHolder {
        val countryCodeView = LayoutInflater.from(parent.context)
            .inflate(R.layout.countrycode_picker_item, parent, false)

        return CountryCodeViewHolder(countryCodeView)
    }

    override fun getItemCount() = countries.size

    override fun onBindViewHolder(holder: CountryCodeViewHolder, position: Int) {
        // Holders are recycled, so every bind sets the check state and style for both cases, and a
        // holder last shown checked is reset when it is bound to another row.
        holder.setData(countries[position], selectedPosition == position)
    }

    inner class CountryCodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            // Listening on both the radio button and the whole row lets a tap on either one select
            // the row.
            itemView.phonePrefixRadioButton.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        fun setData(country: Country, isChecked: Boolean) {
            itemView.countryPhonePrefixVerifyPhone.text = country.phonePrefix
            itemView.countryName.text = country.name
            itemView.phonePrefixRadioButton.isChecked = isChecked

            if (isChecked) {
                setupColorAndFontForTextView(
                    ContextCompat.getColor(itemView.context, R.color.flash_orange),
                    ResourcesCompat.getFont(itemView.context, R.font.avenir_heavy)
                )
            } else {
                setupColorAndFontForTextView(
                    ContextCompat.getColor(itemView.context, R.color.black),
                    ResourcesCompat.getFont(itemView.context, R.font.avenir_book)
                )
            }
        }

        private fun setupColorAndFontForTextView(color: Int, font: Typeface?) {
            itemView.countryName.setTextColor(color)
            itemView.countryPhonePrefixVerifyPhone.setTextColor(color)
            itemView.countryName.typeface = font
            itemView.countryPhonePrefixVerifyPhone.typeface = font
        }

        override fun onClick(v: View) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) while a layout change is pending,
            // and then the tap selects nothing.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            selectedPosition = adapterPosition
            mClickListener?.onItemClick(adapterPosition, v)
        }
    }
}
