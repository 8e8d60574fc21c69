/*
 * Holds the settings menu's rows and reports which row the user picks. Each row's callback posts
 * that row's menu type to selectedItem, so whoever observes selectedItem learns which item was
 * chosen.
 */
package com.valrimex.app.fragments.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.fragments.settings.list.SettingsMenuItemViewModel

class SettingsMenuViewModel(application: Application) : AndroidViewModel(application) {

    val cellModels: ArrayList<SettingsMenuItemViewModel> = arrayListOf(
        SettingsMenuItemViewModel(SettingsMenuItem.PERSONAL_INFO) { menuItem ->
            selectedItem.postValue(
                menuItem
            )
        },
        SettingsMenuItemViewModel(SettingsMenuItem.PHONE_NUMBER) { menuItem ->
            selectedItem.postValue(
                menuItem
            )
        },
        SettingsMenuItemViewModel(SettingsMenuItem.TERMS_AND_PRIVACY) { menuItem ->
            selectedItem.postValue(
                menuItem
            )
        },
        SettingsMenuItemViewModel(SettingsMenuItem.CONTACT_SUPPORT) { menuItem ->
            selectedItem.postValue(
                menuItem
            )
        },
        SettingsMenuItemViewModel(SettingsMenuItem.LOGOUT) { menuItem ->
            selectedItem.postValue(
                menuItem
            )
        }
    )

    /**
     * This is declared after cellModels, but the row callbacks read it only when a row is clicked,
     * after construction. postValue delivers on the main thread, and if two values are posted
     * before delivery, observers receive only the later one.
     */
    var selectedItem = MutableLiveData<SettingsMenuItem>()

}
