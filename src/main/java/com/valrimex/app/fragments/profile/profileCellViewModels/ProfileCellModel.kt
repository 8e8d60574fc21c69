/*
 * Common contract for profile list rows: each row reports its ProfileCellType.
 */
package com.valrimex.app.fragments.profile.profileCellViewModels

interface ProfileCellModel {
    val type: ProfileCellType
}
