/*
 * Pairs a country with a locale for loading terms.
 */
package com.valrimex.app.fragments.termsofuse

class TermsOfUseRequest(val country: String, val locale: String)
