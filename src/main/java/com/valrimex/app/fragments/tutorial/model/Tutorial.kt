/*
 * Holds one tutorial page's text, plus an optional image resource and rules.
 */
package com.valrimex.app.fragments.tutorial.model

class Tutorial(val title: String, val description: String, val imageResource: Int? = null, val rules: ArrayList<String>? = null) {

}
