/*
 * Fills the three statistic slots of the statistics row from the first three Statistic entries.
 * Each value and its measurement are joined through merge_two_strings, trailing whitespace is
 * trimmed, and "?" is shown for any missing field.
 */
package com.valrimex.app.fragments.profile.profileViewHolders

import android.view.View
import android.widget.TextView
import com.valrimex.app.R
import com.valrimex.app.app.App
import com.valrimex.app.extensions.removeWhiteSpacesAtEnd
import com.valrimex.app.fragments.profile.profileCellViewModels.ProfileCellModel
import com.valrimex.app.fragments.profile.profileCellViewModels.RentStatisticsCellModel

class RentStatisticsViewHolder(itemView: View) : ProfileCellViewHolder(itemView) {

    override fun setData(cellModel: ProfileCellModel) {
        val statistics = (cellModel as? RentStatisticsCellModel)?.statistics

        // Indexes 0 to 2 are read directly, so the list needs at least three entries or it throws
        // IndexOutOfBoundsException.
        statistics?.let {
            // When App.res is null the value texts become null, but the unit labels below are
            // still set.
            itemView.findViewById<TextView>(R.id.unitOneValue).text = App.res?.getString(R.string.merge_two_strings, it[0].value ?: "?", it[0].measurement ?: "?")?.removeWhiteSpacesAtEnd()
            itemView.findViewById<TextView>(R.id.unitTwoValue).text = App.res?.getString(R.string.merge_two_strings, it[1].value ?: "?", it[1].measurement ?: "?")?.removeWhiteSpacesAtEnd()
            itemView.findViewById<TextView>(R.id.unitThreeValue).text = App.res?.getString(R.string.merge_two_strings, it[2].value ?: "?", it[2].measurement ?: "?")?.removeWhiteSpacesAtEnd()

            itemView.findViewById<TextView>(R.id.unitOne).text = it[0].unit ?: "?"
            itemView.findViewById<TextView>(R.id.unitTwo).text = it[1].unit ?: "?"
            itemView.findViewById<TextView>(R.id.unitThree).text = it[2].unit ?: "?"
        }
    }
}
