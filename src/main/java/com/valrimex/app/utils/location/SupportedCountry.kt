/*
 * Lists the countries the app supports and maps each one to its API country code, support phone
 * number and support mail address. checkCountryCode turns a raw code in any letter case into an
 * entry or null. isGermany builds on checkCountryCode to accept nullable input.
 */
package com.valrimex.app.utils.location

enum class SupportedCountry {
    ITALY,
    AUSTRIA,
    FRANCE,
    BELGIUM,
    SPAIN,
    PORTUGAL,
    SWITZERLAND,
    GERMANY;

    /**
     * Returns country code in ISO 3166-1 alpha-2 format
     */
    val apiCountryCode: String get() =
        when (this) {
                ITALY -> "it"
                AUSTRIA -> "at"
                FRANCE -> "fr"
                BELGIUM -> "be"
                SPAIN -> "es"
                PORTUGAL -> "pt"
                SWITZERLAND -> "ch"
                GERMANY -> "de"
            }

    /**
     * Country part of the support mail address
     */
    private val mailCountryCode: String get() =
        when (this) {
            ITALY -> "it"
            AUSTRIA -> "at"
            FRANCE -> "fr"
            BELGIUM -> "be"
            SPAIN -> "sp"
            PORTUGAL -> "pt"
            SWITZERLAND -> "ch"
            GERMANY -> "de"
        }

    val phoneNumber: String get() =
        when (this) {
            ITALY -> "+39 00 0000 0001"
            AUSTRIA -> "+43 000 000001"
            FRANCE -> "+33 0 00 00 00 01"
            BELGIUM -> "+32 0 000 00 01"
            SPAIN -> "+34 000 000 001"
            PORTUGAL -> "+351 000 000 001"
            SWITZERLAND -> "+41 00 000 00 01"
            GERMANY -> "+49 000 0000 0001"
        }

    /**
     * Built from mailCountryCode, so the address follows that mapping rather than apiCountryCode.
     */
    val mailAddress: String
        get() = "support.$mailCountryCode@support.example"

    companion object {
        /**
         * Lowercases the code first. Example: "DE" and "de" both give GERMANY, while "us" gives
         * null.
         */
        fun checkCountryCode(code: String): SupportedCountry? =
            when(code.lowercase()){
                "it" -> ITALY
                "at" -> AUSTRIA
                "fr" -> FRANCE
                "es" -> SPAIN
                "be" -> BELGIUM
                "de" -> GERMANY
                "pt" -> PORTUGAL
                "ch" -> SWITZERLAND
                else -> null
            }

        /**
         * A null code gives false, because null never equals GERMANY.
         */
        fun isGermany(code: String?): Boolean = code?.let { checkCountryCode(it) } == GERMANY
    }
}
