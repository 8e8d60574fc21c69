/*
 * Displays a text message passed in through the fragment's arguments: newInstance stores it under
 * MESSAGE, and onCreateView inflates the layout and copies the text into the message view.
 */
package com.valrimex.app.fragments.betastatus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.valrimex.app.R
import com.valrimex.app.fragments.BaseFragment

class BetaStatusFragment : BaseFragment() {

    companion object {
        const val MESSAGE = "MESSAGE"

        /**
         * The message goes into the arguments bundle rather than a field, so it is restored when
         * the system recreates the fragment.
         */
        fun newInstance(message: String): BetaStatusFragment {
            val arguments = Bundle()
            arguments.putString(MESSAGE, message)

            val fragment = BetaStatusFragment()
            fragment.arguments = arguments

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_beta_status, container, false).also {
        setUpView(it)
    }

    private fun setUpView(view: View) {
        // With no message argument, the layout's own text stays.
        arguments?.getString(MESSAGE)?.let {
            view.findViewById<TextView>(R.id.message).text = it
        }
    }
}
