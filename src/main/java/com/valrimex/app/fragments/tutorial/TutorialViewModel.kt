/*
 * Holds the tutorial page list and turns the selected page index into a flag that tells whether
 * the last page is showing.
 */
package com.valrimex.app.fragments.tutorial

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.R
import com.valrimex.app.fragments.tutorial.model.Tutorial

class TutorialViewModel(application: Application) : AndroidViewModel(application) {

    val pageSelected = MutableLiveData<Int>()
    val lastPageSelected = MediatorLiveData<Boolean>()

    /**
     * There are four pages, so lastIndex is 3; the fragment's pager adapter is built from this
     * list.
     */
    var tutorials = arrayListOf(
        Tutorial(application.getString(R.string.tutorial_title_1), application.getString(R.string.tutorial_description_1), R.drawable.tutorial_page_1),
        Tutorial(application.getString(R.string.tutorial_title_2), application.getString(R.string.tutorial_description_2), R.drawable.tutorial_page_2),
        Tutorial(application.getString(R.string.tutorial_title_3), application.getString(R.string.tutorial_description_3), R.drawable.tutorial_page_3),
        Tutorial(application.getString(R.string.tutorial_title_4), application.getString(R.string.tutorial_description_4), R.drawable.tutorial_page_4)
    )

    init {
        lastPageSelected.addSource(pageSelected) {
            it ?: return@addSource

            // With four pages, selecting index 3 posts true. Any other index posts false only when
            // the flag currently holds true, so observers see only the transitions.
            if (it == tutorials.lastIndex)
                lastPageSelected.postValue(true)
            else
                if (lastPageSelected.value == true)
                    lastPageSelected.postValue(false)
        }
    }
}
