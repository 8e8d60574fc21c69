package com.valrimex.app.fragments.phoneentry

/* Enum with all the possible phone entry types */
enum class PhoneEntryType {
    /**
     * The shared phone entry fragment is told which of these two flows it serves.
     */
    VERIFY_PHONE, EDIT_PHONE
}
