/*
 * Lets a list row ask its host to scroll to a position.
 */
package com.valrimex.app.pickers.countrypicker

interface CountryPickerListener {
    fun scrollTo(position: Int)

}
