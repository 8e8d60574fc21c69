/*
 * Binds a FreeMinutesCellModel to its row by showing the minutes count and sending taps on the
 * action area to openPromotions.
 */
package com.valrimex.app.fragments.profile.profileViewHolders

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valrimex.app.R
import com.valrimex.app.fragments.profile.profileCellViewModels.FreeMinutesCellModel
import com.valrimex.app.fragments.profile.profileCellViewModels.ProfileCellModel

class FreeMinutesViewHolder(itemView: View) : ProfileCellViewHolder(itemView) {

    override fun setData(cellModel: ProfileCellModel) {
        val freeMinutes = (cellModel as? FreeMinutesCellModel)?.freeMinutes
        // With any other model freeMinutes is null, and Kotlin's null.toString() puts the text
        // "null" in the view.
        itemView.findViewById<TextView>(R.id.freeMinutesNumber).text = freeMinutes.toString()
        // The cast is repeated inside the listener, so a non-matching model makes the tap do
        // nothing.
        itemView.findViewById<ConstraintLayout>(R.id.freeMinutesAction).setOnClickListener {
            (cellModel as? FreeMinutesCellModel)?.openPromotions?.invoke()
        }
    }
}
