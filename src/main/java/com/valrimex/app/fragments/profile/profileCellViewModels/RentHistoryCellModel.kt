/*
 * Wraps one Rent and a callback that the history view holder runs when the row is tapped.
 */
package com.valrimex.app.fragments.profile.profileCellViewModels

import com.valrimex.app.model.rent.Rent

class RentHistoryCellModel(
    val rent: Rent,
    val invoiceLink: () -> Unit,
) : ProfileCellModel {
    override val type: ProfileCellType
        get() = ProfileCellType.HISTORY_ITEM
}
