/*
 * The four row kinds that a profile list cell can report.
 */
package com.valrimex.app.fragments.profile.profileCellViewModels

enum class ProfileCellType {
    RENT_STATISTICS,
    FREE_MINUTES,
    HISTORY_TITLE,
    HISTORY_ITEM
}
