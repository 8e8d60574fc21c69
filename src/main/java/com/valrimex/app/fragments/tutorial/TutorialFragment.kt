/*
 * Shows the tutorial pages in a ViewPager with a dot indicator, a close button and a next button.
 * Each page change is posted to TutorialViewModel.pageSelected, and the model turns it into
 * lastPageSelected. The fragment observes that flag to relabel the next button as done and make it
 * dismiss instead of advancing. onCreate builds the view model before anything reads it. Close,
 * back and done all end in callback.dismiss(), which leaves removal to whoever set the callback.
 */
package com.valrimex.app.fragments.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.valrimex.app.R
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.fragments.tutorial.pager.TutorialPagerAdapter
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_tutorial.view.*

class TutorialFragment : BaseFragment(), ViewPager.OnPageChangeListener, OnBackPressed {
    var callback: TutorialFragmentCallback? = null
    private lateinit var viewModel: TutorialViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDependencies()
        bindFromViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_tutorial, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpPager()
        initListeners()

        offsetByStatusBarSize(view.closeButton)
        view.nextButton.text = resources.getString(R.string.next).capitalize()
    }

    override fun onBackPressed(): Boolean {
        callback?.dismiss()
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        viewModel.pageSelected.postValue(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    private fun initializeDependencies() {
        val application = activity?.application
        context ?: return
        application ?: return

        val factory = viewModelFactory {
            TutorialViewModel(application)
        }
        viewModel = ViewModelProviders.of(this, factory).get(TutorialViewModel::class.java)
    }

    private fun bindFromViewModel() {
        viewModel.lastPageSelected
            .nonNull()
            .observe(this) {
                // Runs on each change of lastPageSelected, which is true on reaching the last page
                // and false on leaving it, so the label and the click handler are swapped
                // together.
                view!!.nextButton.text = resources.getString(
                    if (it)
                        R.string.done
                    else
                        R.string.next
                ).capitalize()

                if (it)
                    // On the last page the button dismisses; going back a page re-installs the
                    // advancing handler.
                    view!!.nextButton.setOnClickListener { callback?.dismiss() }
                else
                    initNextButtonClickListener()
            }
    }

    private fun initListeners() {
        initCloseButtonClickListener()
        initNextButtonClickListener()
    }

    internal fun initNextButtonClickListener() {
        view!!.nextButton.setOnClickListener {
            // With four tutorials, a press on page index 2 selects index 3, and that selection
            // posts lastPageSelected true.
            view!!.tutorialPager.setCurrentItem(view!!.tutorialPager.currentItem + 1, true)
        }
    }

    private fun initCloseButtonClickListener() {
        view!!.closeButton.setOnClickListener { callback?.dismiss() }
    }

    private fun setUpPager() {
        val adapter = TutorialPagerAdapter(childFragmentManager, viewModel.tutorials)

        view!!.tutorialPager.adapter = adapter
        // Passing true makes the TabLayout rebuild its tabs when the adapter changes, so there is
        // one dot per tutorial page.
        view!!.tabDots.setupWithViewPager(view!!.tutorialPager, true)
        view!!.tutorialPager.addOnPageChangeListener(this)

        // Must follow setupWithViewPager, because the dot tabs only exist once the pager is
        // attached.
        removeTabLayoutTouchInteraction()
    }

    // Swallows touches on the page dots so pages can only be changed by swiping or the buttons
    private fun removeTabLayoutTouchInteraction() {
        // Relies on the TabLayout's first child being the strip that holds one view per tab; the
        // cast throws if it is anything else.
        val linearLayout: LinearLayout = view!!.tabDots.getChildAt(0) as LinearLayout
        for (i in 0 until linearLayout.childCount) {
            linearLayout.getChildAt(i).setOnTouchListener { _, _ -> true }
        }
    }
}
