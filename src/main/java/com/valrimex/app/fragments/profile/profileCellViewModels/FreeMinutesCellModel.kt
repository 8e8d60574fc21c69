/*
 * Holds the free-minutes count and a tap callback for the FREE_MINUTES profile row.
 */
package com.valrimex.app.fragments.profile.profileCellViewModels

class FreeMinutesCellModel(
    var freeMinutes: Int,
    val openPromotions: () -> Unit,
) : ProfileCellModel {
    override val type: ProfileCellType
        get() = ProfileCellType.FREE_MINUTES
}
