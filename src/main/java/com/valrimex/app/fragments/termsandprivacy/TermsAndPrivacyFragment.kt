/*
 * Shows the terms and privacy documents as swipeable pages under a row of tabs, with a close
 * button. The view model is created in onCreate so that its list exists when onViewCreated builds
 * the pager. Tabs are then given custom text views and coloured so that the current page's tab
 * stands out. Page swipes and tab choices both lead to selectTabAt. Close and back both call the
 * callback's dismiss.
 */
package com.valrimex.app.fragments.termsandprivacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.valrimex.app.R
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.google.android.material.tabs.TabLayout

class TermsAndPrivacyFragment : BaseFragment(), ViewPager.OnPageChangeListener, OnBackPressed {

    /**
     * The coordinator sets this before adding the fragment. While it is null, close and back do
     * nothing.
     */
    var callback : TermsAndPrivacyFragmentCallback? = null

    private lateinit var viewModel : TermsAndPrivacyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDependencies()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_terms_and_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpPager()
        requireView().findViewById<Button>(R.id.closeButton).also {
            offsetByStatusBarSize(it)
        }
        configureCloseButton()
    }

    override fun onBackPressed(): Boolean {
        callback?.dismiss()
        // Returning true consumes the back press even when no callback is set.
        return true
    }

    /**
     * Keeps the tab colours in step with the page after each swipe or tab tap.
     */
    override fun onPageSelected(position: Int) {
        selectTabAt(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

    override fun onPageScrollStateChanged(state: Int) {
        // do nothing
    }

    private fun initializeDependencies() {
        val application = activity?.application ?: return
        context ?: return
        // Scoping to this fragment keeps the same view model, and so the same list, across
        // configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory {
            TermsAndPrivacyViewModel(
                application
            )
        }).get(TermsAndPrivacyViewModel::class.java)
    }

    private fun setUpPager() {
        // childFragmentManager is used because the page fragments live inside this fragment.
        val adapter = TermsAndPrivacyPagerAdapter(childFragmentManager, viewModel.termsAndPrivacy)
        requireView().findViewById<ViewPager>(R.id.termsAndPrivacyPager).also {
            it.adapter = adapter
        }
        requireView().findViewById<TabLayout>(R.id.termsAndPrivacyTabLayout).also {
            // setupWithViewPager rebuilds the tabs from the adapter's page titles, and the true
            // argument rebuilds them again when the adapter changes. Custom tab views must
            // therefore be applied after this call.
            it.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.termsAndPrivacyPager), true)
        }
        requireView().findViewById<ViewPager>(R.id.termsAndPrivacyPager).also {
            it.addOnPageChangeListener(this)
        }
        // This must run after the tabs exist, which is only once the pager is linked above.
        setUpTabs()
    }

    private fun configureCloseButton() {
        requireView().findViewById<Button>(R.id.closeButton).apply {
            // capitalize upper-cases only the first character of the string.
            text = this@TermsAndPrivacyFragment.resources.getString(R.string.close).capitalize()
        }
        requireView().findViewById<Button>(R.id.closeButton).setOnClickListener {
            callback?.dismiss()
        }
    }


    private fun setUpTabs() {
        val tabCount = requireView().findViewById<TabLayout>(R.id.termsAndPrivacyTabLayout).tabCount
        // Tab i is matched to termsAndPrivacy[i] because the tabs come from an adapter built from
        // that same list, so tabCount equals its size, which is 2 here.
        for (i in 0 until tabCount) {
            requireView().findViewById<TabLayout>(R.id.termsAndPrivacyTabLayout).getTabAt(i)?.apply {
                setCustomView(R.layout.terms_and_privacy_tab)
            }
            (requireView().findViewById<TabLayout>(R.id.termsAndPrivacyTabLayout).getTabAt(i)?.customView as? TextView)?.text =
                viewModel.termsAndPrivacy[i].title
        }
        // The starting page triggers no onPageSelected call, so the first tab is coloured here.
        selectTabAt(0)
    }

    private fun selectTabAt(position: Int) {
        // Returns early when the fragment has no context, which also guards the context!! calls
        // below.
        context ?: return
        val tabCount = requireView().findViewById<TabLayout>(R.id.termsAndPrivacyTabLayout).tabCount
        // Every tab is set to grey first and then the chosen one to orange. For example, position
        // 1 leaves tab 0 grey and tab 1 orange.
        for (i in 0 until tabCount) {
            val textView = requireView().findViewById<TabLayout>(R.id.termsAndPrivacyTabLayout).getTabAt(i)?.customView as? TextView
            textView?.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.darkGrey
                )
            )
        }
        (requireView().findViewById<TabLayout>(R.id.termsAndPrivacyTabLayout).getTabAt(position)?.customView as? TextView)?.setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.flash_orange
            )
        )
    }
}
