/*
 * Supplies one WebViewFragment per entry, each loading that entry's address, and gives the entry's
 * title as the page title for TabLayout. FragmentPagerAdapter keeps the fragments it has made in
 * the manager, so getItem runs only for pages not yet made.
 */
package com.valrimex.app.fragments.termsandprivacy

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.valrimex.app.webview.WebViewFragment

class TermsAndPrivacyPagerAdapter (fragmentManager: FragmentManager,
                                   private val terms: ArrayList<TermsAndPrivacy>) : FragmentPagerAdapter(
    fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return WebViewFragment.newInstance(terms[position].url)
    }

    override fun getCount(): Int {
        return terms.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return terms[position].title
    }
}
