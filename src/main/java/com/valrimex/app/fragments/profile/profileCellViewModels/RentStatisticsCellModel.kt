/*
 * Carries Statistic entries for the statistics row, whose view holder reads the first three.
 */
package com.valrimex.app.fragments.profile.profileCellViewModels

import com.valrimex.app.model.user.Statistic

class RentStatisticsCellModel(
    val statistics: List<Statistic>,
) : ProfileCellModel {
    override val type: ProfileCellType
        get() = ProfileCellType.RENT_STATISTICS
}
