/*
 * A date header row in the rent history, reported as HISTORY_TITLE.
 */
package com.valrimex.app.fragments.profile.profileCellViewModels

import java.util.Date

class RentHistorySectionCellModel(
    val date: Date
): ProfileCellModel {
    override val type: ProfileCellType
        get() = ProfileCellType.HISTORY_TITLE
}
