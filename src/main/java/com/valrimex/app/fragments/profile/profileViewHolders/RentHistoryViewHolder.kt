/*
 * Fills one rent history card with start and end times as HH:mm and the total cost divided by 100
 * with its currency, and sets a tap handler that calls invoiceLink. The text fields are set only
 * when App.res is non-null.
 */
package com.valrimex.app.fragments.profile.profileViewHolders

import android.content.res.Resources
import android.view.View
import android.widget.TextView
import com.valrimex.app.R
import com.valrimex.app.app.App
import com.valrimex.app.extensions.parseToDateWithTime
import com.valrimex.app.extensions.toStringWithPattern
import com.valrimex.app.fragments.profile.profileCellViewModels.ProfileCellModel
import com.valrimex.app.fragments.profile.profileCellViewModels.RentHistoryCellModel
import com.valrimex.app.model.rent.Rent

class RentHistoryViewHolder(itemView: View) : ProfileCellViewHolder(itemView) {

    override fun setData(cellModel: ProfileCellModel) {
        // This is a hard cast, so any model other than RentHistoryCellModel throws
        // ClassCastException.
        configureRentHistoryCard((cellModel as RentHistoryCellModel).rent)
        // After the hard cast above, cellModel is smart-cast to RentHistoryCellModel, so
        // invoiceLink can be called directly.
        itemView.setOnClickListener { cellModel.invoiceLink() }
    }

    private fun configureRentHistoryCard(rent: Rent) {
        // When App.res is null the text fields are not touched, so a recycled view keeps the text
        // from its previous bind.
        App.res?.let{ res -> configureTextFields(rent, res) }
    }

    private fun configureTextFields(rent: Rent, resource: Resources) {
        // A null startTime or endTime gives the field null text.
        itemView.findViewById<TextView>(R.id.rentStartTime).text = rent.startTime?.parseToDateWithTime()?.toStringWithPattern("HH:mm")
        itemView.findViewById<TextView>(R.id.rentEndTime).text = rent.endTime?.parseToDateWithTime()?.toStringWithPattern("HH:mm")
        // totalCost is divided by 100f, so 1250 becomes 12.5. A null totalCost passes null into
        // the format arguments.
        itemView.findViewById<TextView>(R.id.rentCost).text = resource.getString(R.string.totalCost_rent_history, (rent.totalCost?.div(100f)), rent.currency)
    }
}
