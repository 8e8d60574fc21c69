/*
 * Feeds a fragment pager from a list of tutorials. The adapter shows one page per entry and builds
 * each page's screen fragment from that entry.
 */
package com.valrimex.app.fragments.tutorial.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.valrimex.app.fragments.tutorial.model.Tutorial

class TutorialPagerAdapter(fragmentManager: FragmentManager, private val tutorials: ArrayList<Tutorial>) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        // The position indexes the tutorials list directly.
        return TutorialScreenFragment.newInstance(tutorials[position])
    }

    override fun getCount(): Int {
        return tutorials.size
    }


}
