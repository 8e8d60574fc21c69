/*
 * Shows a single tutorial page. newInstance copies a Tutorial into the fragment's argument bundle,
 * storing the image and rules only when they are present. onCreateView inflates the layout and
 * passes it to setViewsData, which reads those arguments back. The title and description are
 * always set. The image is set only for a nonzero id, and a rules list switches the description to
 * bold and fills a vertical list.
 */
package com.valrimex.app.fragments.tutorial.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrimex.app.R
import com.valrimex.app.fragments.tutorial.model.Tutorial
import com.valrimex.app.fragments.tutorial.rulesrecyclerview.TutorialRulesRecyclerViewAdapter

class TutorialScreenFragment : Fragment() {

    companion object {
        private const val TUTORIAL_TITLE = "TUTORIAL_TITLE"
        private const val TUTORIAL_DESCRIPTION = "TUTORIAL_DESCRIPTION"
        private const val TUTORIAL_IMAGE_RESOURCE = "TUTORIAL_IMAGE_RESOURCE"
        private const val TUTORIAL_RULES = "TUTORIAL_RULES"

        fun newInstance(tutorial: Tutorial): TutorialScreenFragment {
            val bundle = Bundle()
            bundle.putString(TUTORIAL_TITLE, tutorial.title)
            bundle.putString(TUTORIAL_DESCRIPTION, tutorial.description)

            // A null image leaves the key unset, so the read side gets the Bundle default of 0.
            tutorial.imageResource?.let {
                bundle.putInt(TUTORIAL_IMAGE_RESOURCE, tutorial.imageResource)
            }

            // When there are no rules the key is absent, and getStringArrayList later returns
            // null.
            tutorial.rules?.let {
                bundle.putStringArrayList(TUTORIAL_RULES, tutorial.rules)
            }

            val fragment = TutorialScreenFragment()
            // Passing data as arguments lets the framework recreate the fragment with the same
            // content.
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_tutorial_screen, container, false)
        setViewsData(view)
        return view
    }

    private fun setViewsData(view: View) {
        view.findViewById<TextView>(R.id.title).setText(arguments?.getString(TUTORIAL_TITLE))
        view.findViewById<TextView>(R.id.description).setText(arguments?.getString(TUTORIAL_DESCRIPTION))

        val bundle = arguments

        if(bundle != null && context != null) {
            // getInt returns 0 when the key was never stored, for example for a Tutorial with
            // imageResource null.
            val imageResource: Int = bundle.getInt(TUTORIAL_IMAGE_RESOURCE)
            // ID_NULL is 0, so the missing-image case leaves the view as its layout defines it.
            if(imageResource != ResourcesCompat.ID_NULL)
                view.findViewById<ImageView>(R.id.tutorialImage).setImageDrawable(ContextCompat.getDrawable(context!!, imageResource))

            val rules = bundle.getStringArrayList(TUTORIAL_RULES)
            rules?.let {
                // Only pages that have rules get the bold description font.
                view.findViewById<TextView>(R.id.description).typeface = ResourcesCompat.getFont(context!!, R.font.avenir_bold)

                view.findViewById<RecyclerView>(R.id.rulesRecyclerView).layoutManager = LinearLayoutManager(context!!)
                view.findViewById<RecyclerView>(R.id.rulesRecyclerView).adapter = TutorialRulesRecyclerViewAdapter(rules, context!!)
            }
        }
    }
}
