/*
 * Names two address kinds, and each carries its own name as a string value.
 */
package com.valrimex.app.model.user

enum class AddressType(val value: String) {
    CONTACT_ADDRESS("CONTACT_ADDRESS"), BILLING_ADDRESS("BILLING_ADDRESS"),
}
