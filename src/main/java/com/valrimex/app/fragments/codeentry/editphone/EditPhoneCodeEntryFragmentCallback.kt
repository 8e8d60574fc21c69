/*
 * Close requests the edit-phone code entry fragment sends to its coordinator.
 */
package com.valrimex.app.fragments.codeentry.editphone

interface EditPhoneCodeEntryFragmentCallback {

    fun dismiss()

    fun dismissToProfile()
}
