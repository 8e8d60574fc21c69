/*
 * Holds the title and description text shown on an area card.
 */
package com.valrimex.app.fragments.areacard

data class AreaCardData(val title: String, val description: String)
