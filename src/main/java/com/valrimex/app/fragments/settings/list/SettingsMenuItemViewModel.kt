/*
 * A settings row model pairs a menu type with a callback, and itemSelected hands that type to the
 * callback.
 */
package com.valrimex.app.fragments.settings.list

import androidx.lifecycle.ViewModel
import com.valrimex.app.fragments.settings.SettingsMenuItem

class SettingsMenuItemViewModel(
    val type: SettingsMenuItem,
    val onItemSelected: (SettingsMenuItem) -> Unit
) : ViewModel() {

    fun itemSelected() {
        onItemSelected(type)
    }

}
