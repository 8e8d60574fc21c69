/*
 * Carries the list of terms-and-conditions ids sent in a request.
 */
package com.valrimex.app.model.termsandconditions

class TermsAndConditionsRequest(val termsConditionsIds: List<String>)
