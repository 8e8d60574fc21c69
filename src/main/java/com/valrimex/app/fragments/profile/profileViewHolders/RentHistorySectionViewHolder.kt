/*
 * Shows a history section header by formatting the model's date in the medium DateFormat style
 * into the title view.
 */
package com.valrimex.app.fragments.profile.profileViewHolders

import android.view.View
import android.widget.TextView
import com.valrimex.app.R
import com.valrimex.app.extensions.formatToString
import com.valrimex.app.fragments.profile.profileCellViewModels.ProfileCellModel
import com.valrimex.app.fragments.profile.profileCellViewModels.RentHistorySectionCellModel

class RentHistorySectionViewHolder(itemView: View) : ProfileCellViewHolder(itemView) {

    override fun setData(cellModel: ProfileCellModel) {
        val date = (cellModel as? RentHistorySectionCellModel)?.date
        // If the model is not a RentHistorySectionCellModel, date is null and the title gets null
        // text.
        itemView.findViewById<TextView>(R.id.title).text = date?.formatToString(java.text.DateFormat.MEDIUM)
    }
}
