/*
 * Callback the tutorial screen uses to ask its owner to close it.
 */
package com.valrimex.app.fragments.tutorial

interface TutorialFragmentCallback {
    fun dismiss()
}
