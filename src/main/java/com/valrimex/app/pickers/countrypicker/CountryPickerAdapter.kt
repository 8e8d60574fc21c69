/*
 * Binds each Country's name into a row, and a tap on a name sends that row's position to the
 * listener. In CountryPicker that listener scrolls the row to the centre.
 */
package com.valrimex.app.pickers.countrypicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.app.R
import com.valrimex.app.pickers.prefixpicker.model.Country

/**
 * The list is kept by reference, so the picker's padding entries are counted and shown as rows.
 */
class CountryPickerAdapter(private val countries: ArrayList<Country>) :
    RecyclerView.Adapter<CountryPickerAdapter.CountryPickerViewHolder>() {

    /**
     * Taps are ignored while this is unset.
     */
    private var countryPickerListener: CountryPickerListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryPickerViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.country_picker_item, parent, false)
        return CountryPickerViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return countries.size
    }

    override fun onBindViewHolder(holder: CountryPickerViewHolder, position: Int) {
        val country = countries[position]
        holder.bind(country.name, position)
    }

    fun setCountryPickerListener(listener: CountryPickerListener) {
        countryPickerListener = listener
    }

    inner class CountryPickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A null name shows as empty text. Each bind replaces the click listener on the reused
         * view, so the captured position matches the current row.
         */
        fun bind(text: String?, position: Int) {
            val countryName = itemView.findViewById<TextView>(R.id.countryName)
            countryName.text = text ?: ""
            countryName
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        countryPickerListener?.scrollTo(position)
                    }
                })
        }
    }
}
