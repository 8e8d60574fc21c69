/*
 * Holds one rule row and fills its text view with the rule, formatted through the bullet_string
 * resource.
 */
package com.valrimex.app.fragments.tutorial.rulesrecyclerview

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrimex.app.R

class TutorialRulesRecyclerViewViewHolder(val view: View): RecyclerView.ViewHolder(view) {

    fun setData(rule: String) {
        view.findViewById<TextView>(R.id.ruleTextView).text = view.context.getString(R.string.bullet_string, rule)
    }

}
