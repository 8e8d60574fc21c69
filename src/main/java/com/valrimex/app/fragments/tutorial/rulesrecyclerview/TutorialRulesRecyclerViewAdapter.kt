/*
 * Binds a list of rule strings to a RecyclerView. It inflates one row per holder and passes the
 * rule at each position to the holder's setData.
 */
package com.valrimex.app.fragments.tutorial.rulesrecyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrimex.app.R

class TutorialRulesRecyclerViewAdapter(val rules: ArrayList<String>, val context: Context): RecyclerView.Adapter<TutorialRulesRecyclerViewViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialRulesRecyclerViewViewHolder {
        // With attachToRoot false, the RecyclerView attaches the row itself while parent supplies
        // its layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.tutorial_rule_veiw_holder, parent, false)
        return TutorialRulesRecyclerViewViewHolder(view)
    }

    override fun getItemCount(): Int {
        return rules.size
    }

    override fun onBindViewHolder(ruleViewHolder: TutorialRulesRecyclerViewViewHolder, position: Int) {
        ruleViewHolder.setData(rules[position])
    }
}
