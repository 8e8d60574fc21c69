/*
 * Pairs a document tab's title with the web address its page loads.
 */
package com.valrimex.app.fragments.termsandprivacy

class TermsAndPrivacy(val title: String, val url: String)
